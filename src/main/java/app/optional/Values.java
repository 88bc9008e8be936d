package app.optional;

final class Values {
    /**
     * Returns t unchanged; a value the supplier produced may be null.
     */
    static <T> T get(T t) {
        return t;
    }
}
