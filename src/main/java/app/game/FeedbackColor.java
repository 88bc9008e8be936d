package app.game;

import com.badlogic.gdx.graphics.Color;

public enum FeedbackColor {
    /**
     * EMPTY uses the same code and color value as PegColor.EMPTY.
     */
    EMPTY('0', 0x11111122),
    BLACK('A', 0x000000FF),
    WHITE('B', 0xFFFFFFFF);

    public final char code;
    public final int argb;
    public final Color color;

    FeedbackColor(char code, int argb) {
        this.code = code;
        this.argb = argb;
        this.color = new Color(argb);
    }

    /**
     * Gets a feedback color by its associated char representation.
     * @param c The char representation of the color.
     * @return The feedback color, or null if the character is unrecognized.
     */
    public static FeedbackColor fromCode(char c) {
        // Codes are unique within this enum, so the first match is the only one; unknown
        // characters give null.
        for (FeedbackColor fc : FeedbackColor.values()) {
            if (fc.code == c) {
                return fc;
            }
        }
        return null;
    }
}
