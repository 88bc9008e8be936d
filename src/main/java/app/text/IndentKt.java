/*
 * Removes the indentation that all non-blank lines of a string share and puts a new prefix in its
 * place. replaceIndent splits the text into lines and measures each non-blank line with
 * indentWidth. It then strips the smallest width from every line, maps the line through the
 * function from indentPrefixMapper, and joins the lines with "\n".
 */
package app.text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

class IndentKt extends AppendableKt {
    /**
     * For example, lines "    foo" and "      bar" have widths 4 and 6, so the minimum is 4 and
     * with the prefix "> " the result is "> foo" and ">   bar".
     */
    public static final String replaceIndent(String str, String newIndent) {
        String mappedLine;
        Intrinsics.checkNotNullParameter(str, "<this>");
        Intrinsics.checkNotNullParameter(newIndent, "newIndent");
        List lines = StringLines.lines(str);
        Collection nonBlankLines = new ArrayList();
        for (Object line : lines) {
            if (!StringChecks.isBlank((String) line)) {
                nonBlankLines.add(line);
            }
        }
        // Blank lines are left out here, so an empty line never forces the common indent down to
        // zero.
        Collection indentWidths = new ArrayList(CollectionsKt.collectionSizeOrDefault(nonBlankLines, 10));
        for (Object line : nonBlankLines) {
            indentWidths.add(Integer.valueOf(indentWidth((String) line)));
        }
        Integer minIndent = CollectionsKt.minOrNull((Iterable<Integer>) indentWidths);
        // If every line is blank, minOrNull returns null and nothing is stripped.
        int minCommonIndent = minIndent != null ? minIndent.intValue() : 0;
        // This only sizes the builder up front and does not limit the output.
        int capacity = str.length() + (newIndent.length() * lines.size());
        Function1<String, String> transform = indentPrefixMapper(newIndent);
        int lastIndex = CollectionsKt.getLastIndex(lines);
        Collection resultLines = new ArrayList();
        int index = 0;
        for (Object item : lines) {
            int nextIndex = index + 1;
            // The index can go negative only if the count overflows an int, and then this throws
            // rather than misplacing lines.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            String line = (String) item;
            // Blank first and last lines are dropped.
            if ((index == 0 || index == lastIndex) && StringChecks.isBlank(line)) {
                mappedLine = null;
            } else {
                // If drop yields null, the line is kept unchanged, and the same happens when the
                // transform returns null.
                String dropped = StringSlices.drop(line, minCommonIndent);
                if (dropped != null) {
                    String transformed = transform.invoke(dropped);
                    mappedLine = transformed == null ? line : transformed;
                } else {
                    mappedLine = line;
                }
            }
            if (mappedLine != null) {
                resultLines.add(mappedLine);
            }
            index = nextIndex;
        }
        // The arguments give no prefix or suffix and a limit of -1, so every line is joined and
        // the "..." truncation marker never appears.
        return ((StringBuilder) CollectionsKt.joinTo(resultLines, new StringBuilder(capacity), "\n", "", "", -1, "...", null)).toString();
    }

    public static String trimIndent(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        return replaceIndent(str, "");
    }

    private static final Function1<String, String> indentPrefixMapper(String prefix) {
        final class PrefixMapper extends Lambda<String> implements Function1<String, String> {
            PrefixMapper() {
                super(1);
            }

            @Override
            public final String invoke(String line) {
                Intrinsics.checkNotNullParameter(line, "line");
                return prefix + line;
            }
        }

        // An empty prefix reuses the identity mapper instead of building a new lambda that
        // prepends "".
        return prefix.length() == 0 ? IdentityLineMapper.INSTANCE : new PrefixMapper();
    }

    // Index of the first non-whitespace character, or the length if there is none.
    private static final int indentWidth(String line) {
        int length = line.length();
        int index = 0;
        int firstNonWhitespace = -1;
        while (true) {
            if (index < length) {
                if (!CharChecks.isWhitespace(line.charAt(index))) {
                    firstNonWhitespace = index;
                } else {
                    index++;
                    continue;
                }
            }
            return firstNonWhitespace == -1 ? line.length() : firstNonWhitespace;
        }
    }
}
