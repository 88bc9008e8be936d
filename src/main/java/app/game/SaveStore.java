/*
 * Pairs each save store with the string name it is kept under.
 */
package app.game;

public enum SaveStore {
    MATCH_DATA("boardsaves"),
    PREFERENCES("keyvalues");
    public final String value;
    SaveStore(String str) {
        this.value = str;
    }
}
