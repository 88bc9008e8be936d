package app.text;

import kotlin.text.StringsKt;

final class StringSlices {
    /**
     * Drops the first n characters, or all of them when the string is shorter; n < 0 is refused.
     */
    static String drop(String str, int n) {
        return StringsKt.drop(str, n);
    }
}
