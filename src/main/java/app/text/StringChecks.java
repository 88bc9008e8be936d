package app.text;

import kotlin.text.StringsKt;

final class StringChecks {
    /**
     * True when the string is empty or holds only whitespace, as CharChecks.isWhitespace sees it.
     */
    static boolean isBlank(String str) {
        return StringsKt.isBlank(str);
    }
}
