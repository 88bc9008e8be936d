package app.optional;

/**
 * Supplies a value of type T, for example through Suppliers.memoize or Suppliers.ofInstance.
 */
public interface Supplier<T> {
    T get();
}
