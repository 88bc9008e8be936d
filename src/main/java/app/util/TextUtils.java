/*
 * Static helpers for the game's strings, label font scaling, time formatting, debug stack traces
 * and the save folder. The font helpers all share one GlyphLayout to measure text.
 */
package app.util;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.game.Difficulty;
import app.game.FeedbackColor;
import app.game.PegColor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import net.harawata.appdirs.AppDirsFactory;

public class TextUtils {

    /**
     * Seeded with the current time, so the sequence differs from one run to the next.
     */
    public static final Random random = new Random(System.currentTimeMillis());

    /**
     * Cleared after the first desktop lookup, so saveFolder prints the path only once per process.
     */
    private static boolean saveFolderLogPending = true;

    /**
     * Each character becomes one PegColor through fromCode, so the array length equals the string
     * length.
     */
    public static PegColor[] toSymbols(String s) {
        PegColor[] symbols = new PegColor[s.length()];
        for (int i = 0; i < s.length(); i++) {
            symbols[i] = PegColor.fromCode(s.charAt(i));
        }
        return symbols;
    }

    /**
     * Builds a row of empty peg codes, and a count of 0 or less returns "".
     */
    public static String emptyString(int nbSymbols) {
        StringBuilder emptyString = new StringBuilder();
        for (int i = 0; i < nbSymbols; i++) {
            emptyString.append(PegColor.EMPTY.code);
        }
        return emptyString.toString();
    }

    /**
     * Same as emptyString but uses the feedback colour's empty code.
     */
    public static String emptyStringOf(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<length; i++) {
            sb.append(FeedbackColor.EMPTY.code);
        }
        return sb.toString();
    }

    // Difficulty in the low 4 bits, symbol count above them.
    public static long encodeKey(Difficulty difficulty, int nbSymbols) {
        // The shift happens in int before the result widens to long. For example, ordinal 2 with 5
        // symbols gives 2 | 80 = 82. Ordinals must stay below 16, or they run into the symbol
        // bits.
        return difficulty.ordinal() | (nbSymbols << 4);
    }

    public static int countChar(String text, char ch) {
        int count = 0;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ch) {
                count++;
            }
        }

        return count;
    }

    /**
     * Turns the escape the texts/lang_*.txt values are written with into the real character: the
     * two characters backslash and n become a line break.
     */
    public static String normalize(String text) {
        return text.replace("\\n", "\n");
    }

    public static void fitFontScale(Label label) {

        // Empty text would measure 0 wide and 0 tall, and dividing by that would set an infinite
        // scale.
        if (label.getText().size==0) {
            return;
        }

        // Writes into the shared static layout, so calls must not run at the same time.
        layout.setText(label.getStyle().font, label.getText());

        float heightScale = label.getHeight()/layout.height;
        float widthScale = label.getWidth()/layout.width;

        // The smaller ratio makes the text fit both ways. For example, a 200×40 label with 100×10
        // text gives 2 and 4, so the scale is 2.
        label.setFontScale(widthScale < heightScale ? widthScale : heightScale);

    }

    public static void scaleFontScale(Label label, float scale) {
        fitFontScale(label);
        // The scale is applied to the fitted value, so 0.8 makes the text 80% of the size that
        // just fits.
        label.setFontScale(label.getFontScaleX() * scale);
    }

    public static String formatDuration(int duration) {
        // Hours wrap modulo 24. For example, 3725 seconds gives "01:02:05", and 90000 seconds
        // gives "01:00:00".
        int hours = (duration / 3600) % 24;
        int minutes = (duration / 60) % 60;
        int seconds = (duration % 60);
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static String formatTime(int duration) {
        int hours = (duration / 3600) % 24;
        int minutes = (duration / 60) % 60;
        int seconds = (duration % 60);

        // Drops the hours field when it is zero, so 125 seconds gives "02:05".
        if (hours==0) {
            return String.format("%02d:%02d", minutes, seconds);
        } else {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    // Lists up to four callers found above logHandledException on the stack.
    public static String stackTraceChain() {
        // Index 0 is getStackTrace itself, and callers come later in the array, so the frames
        // after the first method whose name contains logHandledException are the ones that called
        // it. With no such frame the result is "".
        StackTraceElement[] calls = Thread.currentThread().getStackTrace();
        String chain = "";
        boolean hasLogHandledException = false;
        int count = 0;
        for(StackTraceElement call: calls) {
            if (hasLogHandledException) {
                chain = chain + call.getFileName() + ":"  + call.getMethodName() + "<-";
                count++;
            }
            // Checked after appending, so at most four frames are listed, each as "File:method<-".
            if (count>=4)
                break;
            if (call.getMethodName().contains("logHandledException"))
                hasLogHandledException=true;
        }
        if (chain.length()>0)
            chain = " / Chain : " + chain;
        return chain;
    }

    public static int currentMonth() {
        // Uses the default time zone, and the month is returned as 1 to 12.
        return Integer.parseInt(new SimpleDateFormat("MM").format(new Date()));
    }

    public static int currentYear() {
        return Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
    }

    public static float aspectRatio(TextureRegion textureRegion) {
        // Height over width, so tall regions give values above 1. A zero-width region gives
        // infinity or NaN instead of throwing.
        return (1f * textureRegion.getRegionHeight()) / textureRegion.getRegionWidth();
    }

    public static float textureAspectRatio(TextureAtlas.AtlasRegion textureRegion) {
        return (1f * textureRegion.getRegionHeight()) / textureRegion.getRegionWidth();
    }

    public static String saveFolder() {
        String saveFolder = "";
        // On Android, or when Gdx.app is set, it uses local storage. A null Gdx.app, for example
        // before the application starts, falls through to the per-user data directory that appdirs
        // finds.
        if (Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Android) {
            saveFolder = Gdx.files.getLocalStoragePath();
        } else {
            saveFolder = AppDirsFactory.getInstance().getUserDataDir("AcmeMastermind", null, "AcmeStudio");
            if (saveFolderLogPending) {
                System.out.println("SaveFolder: " + saveFolder);
            }

            saveFolderLogPending=false;
        }

        return saveFolder;
    }

    public static void equalizeFontScales(Label... labels) {
        // Starts at a large sentinel and keeps the smallest X scale among the non-null labels.
        // Null labels are skipped in both passes, and with no non-null labels nothing is changed.
        float fontScale = 99999;
        for (Label label : labels) {
            if (label != null && label.getFontScaleX() < fontScale) {
                fontScale = label.getFontScaleX();
            }
        }
        for (Label label : labels) {
            if (label != null) {
                label.setFontScale(fontScale);
            }
        }
    }

    /**
     * A null or malformed string makes parseInt throw NumberFormatException, so either one returns
     * defaultValue.
     */
    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A single measuring object reused by fitFontScale, and each call overwrites its previous
     * contents.
     */
    public static final GlyphLayout layout = new GlyphLayout();


}
