/*
 * Holds the fixed parameters of one match: code length, difficulty, the answer and palette as
 * peg-color arrays, the palette joined back into a string of color codes, and an id. The string
 * constructor converts both symbol strings through TextUtils and then delegates to the array
 * constructor. parse first splits a delimited record into those four fields.
 */
package app.mastermind;

import app.game.Difficulty;
import app.game.PegColor;
import app.util.TextUtils;

/**
 * Game parameters container
 */
public class MatchConfig {
    public final int codeLength;
    public final String paletteString;
    public final Difficulty mode;
    public final PegColor[] palette;
    public final PegColor[] answer;
    public final long id;

    public MatchConfig(int codeLength, Difficulty difficulty, String answer, String palette) {
        this(codeLength, difficulty, TextUtils.toSymbols(answer), TextUtils.toSymbols(palette));
    }

    /**
     * Expects fields in the order difficulty, length, answer, palette. group is a regular
     * expression for String.split, and the -1 limit keeps empty trailing fields. Fewer than four
     * fields throws ArrayIndexOutOfBoundsException, and a non-numeric length throws
     * NumberFormatException.
     */
    public static MatchConfig parse(String data, String group) {
        String[] parts = data.split(group, -1);
        Difficulty mode = Difficulty.parse(parts[0]);
        int length = Integer.parseInt(parts[1]);
        String answer = parts[2];
        String pegsString = parts[3];
        return new MatchConfig(length, mode, answer, pegsString);
    }

    public String toColorString(PegColor[] colors) {
        String str = "";
        for (int i = 0; i < colors.length; i++) {
            str = str + colors[i].code;
        }
        return str;
    }

    public MatchConfig(int codeLength, Difficulty difficulty, PegColor[] answer, PegColor[] palette) {
        // The id depends only on difficulty and length, so configs that differ only in answer or
        // palette share it.
        id = TextUtils.encodeKey(difficulty, codeLength);
        this.codeLength = codeLength;
        this.mode = difficulty;
        this.answer = answer;
        this.palette = palette;
        this.paletteString = toColorString(palette);
    }
}
