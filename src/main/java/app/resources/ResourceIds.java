/*
 * Holds integer identifiers for buttons, labels, images and layouts as public static fields, which
 * the static initializer fills in when the class is first initialized.
 */
package app.resources;

public final class ResourceIds {
    /**
     * The fields are not final, so any code can overwrite them, but reading any of them first runs
     * the static block, so a read never sees the default zero.
     */
    public static int idButtonPlay;
    public static int idButtonPause;
    public static int idButtonStop;
    public static int idButtonMenu;
    public static int idButtonBack;
    public static int idButtonNext;
    public static int idButtonPrevious;
    public static int idButtonSettings;
    public static int idButtonHelp;
    public static int idButtonExit;

    public static int idLabelTitle;
    public static int idLabelScore;
    public static int idLabelTimer;
    public static int idLabelLevel;
    public static int idLabelStatus;

    public static int idImageLogo;
    public static int idImageBackground;
    public static int idImageIcon;

    public static int idLayoutMain;
    public static int idLayoutDialog;
    public static int idLayoutFooter;

    static {
        // Every field gets a distinct value, and the values rise in order but skip some numbers,
        // so callers should read each id from its field rather than derive one id from another.
        ResourceIds.idButtonPlay = 2131427364;
        ResourceIds.idButtonPause = 2131427365;
        ResourceIds.idButtonStop = 2131427366;
        ResourceIds.idButtonMenu = 2131427367;
        ResourceIds.idButtonBack = 2131427368;
        ResourceIds.idButtonNext = 2131427369;
        ResourceIds.idButtonPrevious = 2131427371;
        ResourceIds.idButtonSettings = 2131427372;
        ResourceIds.idButtonHelp = 2131427373;
        ResourceIds.idButtonExit = 2131427374;
        ResourceIds.idLabelTitle = 2131427375;
        ResourceIds.idLabelScore = 2131427376;
        ResourceIds.idLabelTimer = 2131427377;
        ResourceIds.idLabelLevel = 2131427379;
        ResourceIds.idLabelStatus = 2131427380;
        ResourceIds.idImageLogo = 2131427381;
        ResourceIds.idImageBackground = 2131427382;
        ResourceIds.idImageIcon = 2131427383;
        ResourceIds.idLayoutMain = 2131427384;
        ResourceIds.idLayoutDialog = 2131427385;
        ResourceIds.idLayoutFooter = 2131427387;
    }
}
