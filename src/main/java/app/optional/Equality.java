/*
 * Null-tolerant equality and hashing, delegating to java.util.Objects.
 */
package app.optional;

import java.util.Objects;

final class Equality {
    static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    static int hash(Object... values) {
        return Objects.hash(values);
    }
}
