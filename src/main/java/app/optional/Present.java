/*
 * Optional that holds a value: get returns it and isPresent is always true. Two Present objects
 * are equal when their references are equal, and hashCode offsets the reference's hash by a
 * constant. toString yields Optional.of(value), and capacity 13 covers the twelve characters
 * before the value plus the closing parenthesis.
 */
package app.optional;

final class Present<T> extends Optional<T> {
    private final T reference;

    Present(T t) {
        reference = t;
    }

    @Override
    public T get() {
        return reference;
    }

    @Override
    public boolean isPresent() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Present) {
            return reference.equals(((Present) obj).reference);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return reference.hashCode() + 1502476572;
    }

    @Override
    public String toString() {
        String valueOf = String.valueOf(reference);
        return new StringBuilder(valueOf.length() + 13).append("Optional.of(").append(valueOf).append(")").toString();
    }
}
