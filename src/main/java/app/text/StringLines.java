package app.text;

import java.util.List;

import kotlin.text.StringsKt;

final class StringLines {
    /**
     * Splits on \r\n, \n or \r; a trailing line break leaves an empty last line.
     */
    static List<String> lines(String str) {
        return StringsKt.lines(str);
    }
}
