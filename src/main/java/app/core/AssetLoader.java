package app.core;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.k_2;

import app.main.AppContext;
import p1.b_2;
import q0.i_2;
import s0.o_2;
import y0.l_2;

/**
 * Holds the asset manager plus every atlas, font and region the screens draw. A region field stays
 * null until the callback for its atlas has run.
 */
public class AssetLoader {

    public final r0.e_2 assetManager;
    private final AppContext app;

    // atlases
    private k_2 commonAtlas;
    private k_2 splashAtlas;
    private k_2 howToPlayAtlas;
    private k_2 mainMenuAtlas;
    private k_2 matchAtlas;

    // fonts
    public BitmapFont gothamRoundedFont;
    public BitmapFont gothamRoundedSmallFont;
    public BitmapFont signikaFont;
    public BitmapFont signikaBoardNumberFont;

    // common textures
    public k_2.a_2 tempBackground;
    public k_2.a_2 woodenBackground;
    public k_2.a_2 commonLogo;
    public k_2.a_2 emptyPinHole;
    public b_2<k_2.a_2> pinButtons;
    public b_2<k_2.a_2> colorBlindPins;
    public b_2<k_2.a_2> closeButtons;
    public b_2<k_2.a_2> arrowLeftButtons;
    public b_2<k_2.a_2> arrowRightButtons;
    public k_2.a_2 trophyBig;
    public k_2.a_2 trophySmall;
    public k_2.a_2 dialogBackground;
    public k_2.a_2 toastBackground;
    public k_2.a_2 darkBackground;
    public b_2<k_2.a_2> greenButtons;
    public b_2<k_2.a_2> redButtons;
    public k_2.a_2 questionIcon;
    public k_2.a_2 whiteBackground;
    public k_2.a_2 starEmpty;
    public k_2.a_2 starFilled;

    // how to play textures
    public k_2.a_2 howToPlayBackground;
    public b_2<k_2.a_2> nextPageButtons;
    public b_2<k_2.a_2> prevPageButtons;
    public k_2.a_2 howToPlayPinHole;
    public k_2.a_2 whitePin;

    // main menu textures
    public k_2.a_2 selectLevelBottomBar;
    public k_2.a_2 soundOnButton, soundOffButton;
    public k_2.a_2 selectLevelBoardSquare;
    public k_2.a_2 topCheckNo, topCheckYes;
    public k_2.a_2 newTopPanel;
    public b_2<k_2.a_2> diffButtonFrames;
    public b_2<k_2.a_2> howToPlayButtonFrames;
    public b_2<k_2.a_2> multiplayerButtonFrames;

    // match textures
    public k_2.a_2 matchWoodenBackground;
    public b_2<k_2.a_2> exitButtonEn, exitButtonPt, exitButtonEs;
    public k_2.a_2 answerCover;
    public k_2.a_2 bottomPanelBackground;
    public b_2<k_2.a_2> finishButtons;
    public k_2.a_2 bottomSlotCircle, bottomSlotHoriz;
    public k_2.a_2 emptyRound;
    public k_2.a_2 hintPinBlack, hintPinWhite;
    public k_2.a_2 roundSlotBackground, roundSlotHint;
    public k_2.a_2 matchTopBar, matchTopBoardTitle, matchTopTimer;
    public k_2.a_2 helpButton;

    public AssetLoader(AppContext app) {

        this.app = app;

        assetManager = new r0.e_2();
        // On a failed load the asset is logged and, if the manager still reports it as loaded,
        // unloaded, so the failed entry does not stay registered under its path.
        assetManager.Y(new r0.b_2() {
            @Override
            public void a(r0.a_2 asset, Throwable throwable) {
                i_2.a
                        .e(getClass().getSimpleName(), "Error loading asset, will unload: " + asset.a, throwable);
                if (assetManager.E(asset.a)) {
                    assetManager.d0(asset.a);
                }
            }
        });
    }

    // nudges two coordinates of every glyph down by 0.001, once the font has loaded
    private void adjustGlyphOffsets(BitmapFont font) {
        for (BitmapFont.b_2[] row : font.getData().s) {
            if (row != null) {
                for (BitmapFont.b_2 glyph : row) {
                    if (glyph != null) {
                        glyph.h -= 1f / 1000;
                        glyph.i -= 1f / 1000;

                    }
                }
            }
        }
    }

    // runs the task once the atlas has loaded
    private static void runAfterAtlasLoad(Runnable task, r0.e_2 manager, String fileName, Class type) {
        task.run();
    }

    // runs the task once the font has loaded
    private static void runAfterFontLoad(Runnable task, r0.e_2 manager, String fileName, Class type) {
        task.run();
    }

    /**
     * Must run only after the common atlas has loaded, because G fetches the loaded asset by path.
     * The path must match the one in queueCommonAtlas exactly.
     */
    private void loadCommonAtlas() {
        commonAtlas = assetManager.G("gfx/packs/common.atlas");
        // use linear filtering on every page texture
        for (l_2 t : commonAtlas.F()) {
            t.I(l_2.b_2.Linear, l_2.b_2.Linear);
        }
        // Region names must match entries packed in the atlas file. n returns one region and D
        // returns a list, used for multi-frame buttons and pins.
        woodenBackground = commonAtlas.n("common_bkg_wooden");
        commonLogo = commonAtlas.n("common_logo");
        emptyPinHole = commonAtlas.n("common_empty_pin_hole");
        pinButtons = commonAtlas.D("common_pin");
        colorBlindPins = commonAtlas.D("common_colorblindpin");
        closeButtons = commonAtlas.D("common_btn_close");
        arrowLeftButtons = commonAtlas.D("common_btn_arrowleft");
        arrowRightButtons = commonAtlas.D("common_btn_arrowright");
        trophyBig = commonAtlas.n("common_trophy_big");
        trophySmall = commonAtlas.n("common_trophy_small");
        dialogBackground = commonAtlas.n("common_bkg_dialog");
        toastBackground = commonAtlas.n("common_bkg_toast");
        darkBackground = commonAtlas.n("common_bkg_dark");
        greenButtons = commonAtlas.D("common_greenbtn");
        redButtons = commonAtlas.D("common_redbtn");
        questionIcon = commonAtlas.n("common_question_icon");
        whiteBackground = commonAtlas.n("commonwhitebkg");
        starEmpty = commonAtlas.n("newstarempty");
        starFilled = commonAtlas.n("newstarfilled");
    }

    /**
     * Sets the filter on the font's page texture and then shifts its glyphs. Both happen once,
     * here in the font's load callback.
     */
    private void loadGothamRoundedFont() {
        gothamRoundedFont = assetManager.G("font/gothamrounded_final.fnt");
        gothamRoundedFont.getRegion().f().I(l_2.b_2.Linear, l_2.b_2.Linear);
        adjustGlyphOffsets(gothamRoundedFont);
    }

    private void loadGothamRoundedSmallFont() {
        gothamRoundedSmallFont = assetManager.G("font/font_gothamrounded_sm.fnt");
        gothamRoundedSmallFont.getRegion().f().I(l_2.b_2.Linear, l_2.b_2.Linear);
        adjustGlyphOffsets(gothamRoundedSmallFont);
    }

    private void loadSignikaFont() {
        signikaFont = assetManager.G("font/font_signika.fnt");
        signikaFont.getRegion().f().I(l_2.b_2.Linear, l_2.b_2.Linear);
        adjustGlyphOffsets(signikaFont);
    }

    private void loadSignikaBoardNumberFont() {
        signikaBoardNumberFont = assetManager.G("font/font_signika_board_number.fnt");
        signikaBoardNumberFont.getRegion().f().I(l_2.b_2.Linear, l_2.b_2.Linear);
        adjustGlyphOffsets(signikaBoardNumberFont);
    }

    /**
     * Called from the queueHowToPlayAtlas callback. The path here and the one queued there must be
     * the same string.
     */
    private void loadHowToPlayAtlas() {
        howToPlayAtlas = assetManager.G("gfx/packs/howtoplay.atlas");
        // use linear filtering on every page texture
        for (l_2 t : howToPlayAtlas.F()) {
            t.I(l_2.b_2.Linear, l_2.b_2.Linear);
        }
        howToPlayBackground = howToPlayAtlas.n("bkg_howtoplay");
        nextPageButtons = howToPlayAtlas.D("nextpgbtn");
        prevPageButtons = howToPlayAtlas.D("prevpgbtn");
        howToPlayPinHole = howToPlayAtlas.n("pinhole");
        whitePin = howToPlayAtlas.n("whitepin");
    }

    /**
     * Called from the queueMainMenuAtlas callback. The path must stay identical to the one queued
     * there.
     */
    private void loadMainMenuAtlas() {
        mainMenuAtlas = assetManager.G("gfx/packs/mainmenu.atlas");
        // use linear filtering on every page texture
        for (l_2 t : mainMenuAtlas.F()) {
            t.I(l_2.b_2.Linear, l_2.b_2.Linear);
        }

        selectLevelBottomBar = mainMenuAtlas.n("selectlevel_bottom_bar");
        soundOnButton = mainMenuAtlas.n("selectlevel_btn_sound_on");
        soundOffButton = mainMenuAtlas.n("selectlevel_btn_sound_off");
        selectLevelBoardSquare = mainMenuAtlas.n("selectlevel_board_square");
        topCheckNo = mainMenuAtlas.n("selectlevel_top_check_no");
        topCheckYes = mainMenuAtlas.n("selectlevel_top_check_yes");
        newTopPanel = mainMenuAtlas.n("new_toppanel");
        diffButtonFrames = mainMenuAtlas.D("new_diffbtn");
        howToPlayButtonFrames = mainMenuAtlas.D("new_howtoplaybtn");
        multiplayerButtonFrames = mainMenuAtlas.D("new_multiplayerbtn");
    }

    /**
     * Called from the queueMatchAtlas callback. The path must stay identical to the one queued
     * there.
     */
    private void loadMatchAtlas() {
        matchAtlas = assetManager.G("gfx/packs/match.atlas");
        // use linear filtering on every page texture
        for (l_2 t : matchAtlas.F()) {
            t.I(l_2.b_2.Linear, l_2.b_2.Linear);
        }

        matchWoodenBackground = matchAtlas.n("bkg_match_wooden");
        exitButtonEn = matchAtlas.D("btn_matchexit_en");
        exitButtonEs = matchAtlas.D("btn_matchexit_es");
        exitButtonPt = matchAtlas.D("btn_matchexit_pt");

        answerCover = matchAtlas.n("match_answer_cover");

        bottomPanelBackground = matchAtlas.n("match_bottom_panel_bkg");

        finishButtons = matchAtlas.D("new_finishbtn");

        bottomSlotCircle = matchAtlas.n("match_bottom_slot_circle");
        bottomSlotHoriz = matchAtlas.n("match_bottom_slot_horiz");

        emptyRound = matchAtlas.n("match_empty_round");

        hintPinBlack = matchAtlas.n("match_hint_pin_black");
        hintPinWhite = matchAtlas.n("match_hint_pin_white");

        roundSlotBackground = matchAtlas.n("match_round_slot_bkg");
        roundSlotHint = matchAtlas.n("match_round_slot_hint");

        matchTopBar = matchAtlas.n("match_top_bar");

        matchTopBoardTitle = matchAtlas.n("match_top_board_title");
        matchTopTimer = matchAtlas.n("match_top_timer");

        helpButton = matchAtlas.n("match_helpbtn");
    }

    /**
     * Queues the atlas with a callback that runs onLoad. The load* method it calls reads the atlas
     * back with the same fileName.
     */
    private void queueAtlas(String fileName, Runnable onLoad) {
        r0.c_2 parameters = new o_2.a_2();
        parameters.a = (manager, assetPath, type) -> {
            runAfterAtlasLoad(onLoad, manager, assetPath, type);
        };
        assetManager.W(fileName, k_2.class, parameters);
    }

    /**
     * Same as queueAtlas but for fonts. Each font's onLoad assigns its own field.
     */
    private void queueFont(String fileName, Runnable onLoad) {
        r0.c_2 parameters = new s0.c_2.a_2();
        parameters.a = (manager, assetPath, type) -> {
            runAfterFontLoad(onLoad, manager, assetPath, type);
        };

        assetManager.W(fileName, BitmapFont.class, parameters);
    }

    public void queueHowToPlayAtlas() {
        queueAtlas("gfx/packs/howtoplay.atlas", () -> {
            loadHowToPlayAtlas();
        });
    }

    public void queueMainMenuAtlas() {
        queueAtlas("gfx/packs/mainmenu.atlas", () -> {
            loadMainMenuAtlas();
        });
    }

    public void queueMatchAtlas() {
        queueAtlas("gfx/packs/match.atlas", () -> {
            loadMatchAtlas();
        });
    }

    /**
     * Built directly instead of through the manager, so it is usable before finishLoading. For the
     * same reason it has to be released by hand with disposeSplashAtlas.
     */
    public void loadSplashAtlas() {
        splashAtlas = new k_2(i_2.e.b("gfx/packs/splashtemp.atlas"));
        // use linear filtering on every page texture
        for (l_2 t : splashAtlas.F()) {
            t.I(l_2.b_2.Linear, l_2.b_2.Linear);
        }
        tempBackground = splashAtlas.n("tempbkg");
    }

    public void finishLoading() {
        assetManager.e0();
    }

    /**
     * Nulls both fields so stale regions are not drawn after dispose. Calling it before
     * loadSplashAtlas, or twice, throws NullPointerException on splashAtlas.
     */
    public void disposeSplashAtlas() {
        splashAtlas.dispose();
        splashAtlas = null;
        tempBackground = null;
    }

    /**
     * Throws NullPointerException until the how-to-play atlas callback has assigned
     * howToPlayAtlas.
     */
    public k_2.a_2 getHowToPlayRegion(String name) {
        return howToPlayAtlas.n(name);
    }

    // queue the common atlas
    public void queueCommonAtlas() {
        queueAtlas("gfx/packs/common.atlas", () -> {
            loadCommonAtlas();
        });
    }

    /**
     * Queues all four fonts. Each path must match the one its load method fetches.
     */
    public void queueFonts() {
        queueFont("font/gothamrounded_final.fnt", () -> {
            loadGothamRoundedFont();
        });
        queueFont("font/font_gothamrounded_sm.fnt", () -> {
            loadGothamRoundedSmallFont();
        });
        queueFont("font/font_signika.fnt", () -> {
            loadSignikaFont();
        });
        queueFont("font/font_signika_board_number.fnt", () -> {
            loadSignikaBoardNumberFont();
        });
    }
}
