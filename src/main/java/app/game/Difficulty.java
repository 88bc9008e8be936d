package app.game;

/**
 * A difficulty setting.
 */
public enum Difficulty {
    /**
     * Arguments are colour count, repeats allowed, blanks allowed, maximum guesses and hint count.
     */
    EASY(6, false, false, 4, 5),
    MEDIUM(7, true, false, 5, 6),
    HARD(8, true, true, 6, 8),
    INSANE(10, true, true, 8, 8);

    public final int colorCount;
    public final boolean allowRepeats;
    public final boolean allowBlanks;
    public final int maxGuesses;
    public final int hintCount;

    Difficulty(int colorCount, boolean allowRepeats, boolean allowBlanks, int maxGuesses, int hintCount) {
        this.colorCount = colorCount;
        this.allowRepeats = allowRepeats;
        this.allowBlanks = allowBlanks;
        this.maxGuesses = maxGuesses;
        this.hintCount = hintCount;
    }

    /**
     * Parses a difficulty name into its difficulty.
     * @param str The string representing a difficulty.
     * @return The corresponding difficulty, or null if the string is not recognized.
     */
    public static Difficulty parse(String str) {
        for (Difficulty diff : Difficulty.values()) {
            // Exact, case-sensitive match on the constant name; an unknown or null string falls
            // through to null.
            if (diff.name().equals(str)) return diff;
        }
        return null;
    }
}
