/*
 * Supplier factories. ofInstance wraps a fixed value, and memoize wraps a supplier so the delegate
 * runs once and later calls return the cached result. Memoizing wrappers pass through unchanged,
 * Serializable delegates get a serializable wrapper, and all others get a plain one. Both wrappers
 * use double-checked locking on a volatile initialized flag.
 */
package app.optional;

import java.util.Objects;

import java.io.Serializable;

public final class Suppliers {
    public static <T> Supplier<T> memoize(Supplier<T> supplier) {
        // An existing memoizer is returned as is rather than wrapped a second time.
        if ((supplier instanceof MemoizingSupplier) || (supplier instanceof SerializableMemoizingSupplier)) {
            return supplier;
        }
        if (supplier instanceof Serializable) {
            return new SerializableMemoizingSupplier<>(supplier);
        }
        return new MemoizingSupplier<>(supplier);
    }

    public static <T> Supplier<T> ofInstance(T t) {
        return new SupplierOfInstance<>(t);
    }

    /**
     * equals and hashCode delegate to Equality on the held instance.
     */
    private static class SupplierOfInstance<T> implements Supplier<T>, Serializable {
        final T instance;

        SupplierOfInstance(T t) {
            instance = t;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof SupplierOfInstance) {
                return Equality.equal(instance, ((SupplierOfInstance) obj).instance);
            }
            return false;
        }

        @Override
        public T get() {
            return instance;
        }

        @Override
        public int hashCode() {
            return Equality.hash(instance);
        }

        @Override
        public String toString() {
            String valueOf = String.valueOf(instance);
            // Capacity 22 is the length of Suppliers.ofInstance( plus the closing parenthesis.
            return new StringBuilder(valueOf.length() + 22).append("Suppliers.ofInstance(").append(valueOf).append(")").toString();
        }
    }

    static class MemoizingSupplier<T> implements Supplier<T> {
        volatile boolean initialized;
        T value;
        volatile Supplier<T> delegate;

        MemoizingSupplier(Supplier<T> supplier) {
            delegate = Checks.checkNotNull(supplier);
        }

        @Override
        public T get() {
            // The unlocked volatile read keeps later calls lock-free, and the second check inside
            // the lock stops two racing threads from both calling the delegate. value is written
            // before the volatile initialized store, so a thread that reads true also sees value.
            if (!initialized) {
                synchronized (this) {
                    if (!initialized) {
                        T t = Objects.requireNonNull(delegate).get();
                        value = t;
                        initialized = true;
                        // Clearing the delegate after the first call lets it and anything it
                        // references be garbage collected. toString uses this null to switch to
                        // showing the returned value.
                        delegate = null;
                        return t;
                    }
                }
            }
            return Values.get(this.value);
        }

        @Override
        public String toString() {
            Object shown = delegate;
            if (shown == null) {
                String valueOf = String.valueOf(value);
                // 25 and 19 are the lengths of the fixed text around each value: 24 plus 1 and 18
                // plus 1 characters.
                shown = new StringBuilder(valueOf.length() + 25).append("<supplier that returned ").append(valueOf).append(">").toString();
            }
            String valueOf = String.valueOf(shown);
            return new StringBuilder(valueOf.length() + 19).append("Suppliers.memoize(").append(valueOf).append(")").toString();
        }
    }

    static class SerializableMemoizingSupplier<T> implements Supplier<T>, Serializable {
        /**
         * initialized and value are transient, so a deserialized copy starts uninitialized and
         * calls the delegate again. The delegate is never cleared and has to be serializable
         * itself.
         */
        transient volatile boolean initialized;
        transient T value;
        final Supplier<T> delegate;

        SerializableMemoizingSupplier(Supplier<T> supplier) {
            delegate = Checks.checkNotNull(supplier);
        }

        @Override
        public T get() {
            if (!initialized) {
                synchronized (this) {
                    if (!initialized) {
                        T t = delegate.get();
                        value = t;
                        initialized = true;
                        return t;
                    }
                }
            }
            return Values.get(value);
        }

        @Override
        public String toString() {
            Object obj;
            if (initialized) {
                String valueOf = String.valueOf(this.value);
                obj = new StringBuilder(valueOf.length() + 25).append("<supplier that returned ").append(valueOf).append(">").toString();
            } else {
                obj = this.delegate;
            }
            String valueOf = String.valueOf(obj);
            return new StringBuilder(valueOf.length() + 19).append("Suppliers.memoize(").append(valueOf).append(")").toString();
        }
    }
}
