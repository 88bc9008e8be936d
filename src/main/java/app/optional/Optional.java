/*
 * Abstract optional value: of rejects null through Checks and wraps the value in Present, while
 * absent returns Absent.instance().
 */
package app.optional;

import java.io.Serializable;

public abstract class Optional<T> implements Serializable {
    public static <T> Optional<T> absent() {
        return Absent.instance();
    }

    public static <T> Optional<T> of(T t) {
        return new Present<>(Checks.checkNotNull(t));
    }

    Optional() {
    }

    public abstract T get();

    public abstract boolean isPresent();
}
