package app.text;

import java.io.IOException;

class AppendableKt {
    public static <T> void appendElement(Appendable appendable, T element, e7.l_2<? super T, ? extends CharSequence> transform) throws IOException {
        f7.l_2.e(appendable, "<this>");
        // A transform takes precedence. Null and CharSequence are appended directly, with null
        // appending "null". A Character is appended as a char. Anything else goes through
        // String.valueOf.
        if (transform != null) {
            appendable.append((CharSequence) transform.j(element));
        } else {
            if ((element == null) ? true : element instanceof CharSequence) {
                appendable.append((CharSequence) element);
            } else {
                if (element instanceof Character) {
                    appendable.append(((Character) element).charValue());
                } else {
                    appendable.append(String.valueOf(element));
                }
            }
        }
    }
}
