/*
 * Defines peg colours, each with a one-character code and a packed int turned into a libGDX Color
 * once per constant.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;

public enum PegColor {
    EMPTY('0', 0x11111122),
    RED('A', 0xFF0000FF),
    BLUE('B', 0x0000FFFF),
    GREEN('C', 0x00FF00FF),
    YELLOW('D', 0xFFFF00FF),
    ORANGE('E', 0xFC7F00FF),
    BROWN('F', 0x800000FF),
    PINK('G', 0xFF00FFFF),
    PURPLE('H', 0x80007FFF),
    LIGHT_BLUE('I', 0x87CEFAFF),
    LIGHT_GREEN('J', 0x98FB98FF);

    public final char code;
    public final int argb;
    public final Color color;
    PegColor(char code, int argb) {
        this.code = code;
        this.argb = argb;
        this.color = new Color(argb);
    }

    /**
     * Scans the constants in order, returning the first with a matching code, or null for an
     * unrecognized character, so callers must check.
     */
    public static PegColor fromCode(char code) {
        for (PegColor pc : PegColor.values()) {
            if (pc.code == code) {
                return pc;
            }
        }
        return null;
    }
}
