/*
 * Shared empty Optional: isPresent is false, get throws IllegalStateException, and one instance
 * serves every element type.
 */
package app.optional;

/**
 * The single Optional that holds no value.
 */
final class Absent extends Optional<Object> {
    private static final Absent INSTANCE = new Absent();

    @SuppressWarnings("unchecked")
    static <T> Optional<T> instance() {
        // The cast through Optional<?> lets the one instance stand for any T, because it never
        // yields a value.
        return (Optional<T>) (Optional<?>) INSTANCE;
    }

    @Override
    public Object get() {
        throw new IllegalStateException("Optional.get() cannot be called on an absent value");
    }

    @Override
    public boolean isPresent() {
        return false;
    }

    @Override
    public String toString() {
        return "Optional.absent()";
    }

    // Deserializing gives back the single instance.
    private Object readResolve() {
        return INSTANCE;
    }
}
