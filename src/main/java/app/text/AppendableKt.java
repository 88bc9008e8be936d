/*
 * Writes one element of any type to an Appendable, choosing how to turn it into characters.
 */
package app.text;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

class AppendableKt {
    /**
     * A non-null transform takes priority, and its result is appended as is. Otherwise
     * CharSequence and null elements are appended directly, Character elements as a single char,
     * and anything else through String.valueOf.
     */
    public static <T> void appendElement(Appendable appendable, T element, Function1<? super T, ? extends CharSequence> transform) throws IOException {
        Intrinsics.checkNotNullParameter(appendable, "<this>");
        if (transform != null) {
            appendable.append(transform.invoke(element));
        } else {
            // A null element takes this branch, and Appendable.append with a null CharSequence
            // writes the four characters "null".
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
