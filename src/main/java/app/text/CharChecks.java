package app.text;

import kotlin.text.CharsKt;

final class CharChecks {
    /**
     * Java whitespace and Unicode space characters alike.
     */
    static boolean isWhitespace(char c) {
        return CharsKt.isWhitespace(c);
    }
}
