/*
 * Checks IndentKt against Kotlin's own trimIndent and replaceIndent, using text that mixes tabs, a
 * whitespace-only line, CRLF and blank ends.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import kotlin.text.StringsKt;

import org.junit.Test;

public class IndentKtTest {
    private static final String TEXT = "\n    a\n\t  \n      b\r\n    c\n  ";

    @Test
    public void trimIndentStripsTheCommonIndentAndBlankEnds() {
        assertEquals("a\n  b", IndentKt.trimIndent("\n  a\n    b\n"));
        assertEquals(StringsKt.trimIndent(TEXT), IndentKt.trimIndent(TEXT));
    }

    @Test
    public void replaceIndentPrefixesTheNewIndent() {
        assertEquals(StringsKt.replaceIndent(TEXT, "> "), IndentKt.replaceIndent(TEXT, "> "));
        // The input has only blank lines.
        assertEquals(StringsKt.replaceIndent("  \n ", "> "), IndentKt.replaceIndent("  \n ", "> "));
    }
}
