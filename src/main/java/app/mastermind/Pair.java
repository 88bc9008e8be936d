/*
 * Pairs a fixed first string with a mutable second. parse returns null when the line splits into
 * fewer than two fields, and serialize writes first;second;;.
 */
package app.mastermind;

public class Pair {
    public final String first;
    public String second;

    public Pair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public static Pair parse(String line, String split) {
        String[] parts = line.split(split, -1);
        if (parts.length < 2) return null;
        return new Pair(parts[0], parts[1]);
    }

    public String serialize() {
        return String.format("%s;%s;;", first, second);
    }
}
