/*
 * Wraps Guava's ToStringHelper so callers chain add calls to build a ClassName{value, ...} string
 * without touching the Guava type.
 */
package app.optional;

import com.google.common.base.MoreObjects;

public final class ObjectHelper {
    /**
     * Starts a string such as {@code CallbackRunnable{value}} for self's class.
     */
    public static Helper toStringHelper(Object self) {
        return new Helper(MoreObjects.toStringHelper(self));
    }

    public static final class Helper {
        private final MoreObjects.ToStringHelper helper;

        Helper(MoreObjects.ToStringHelper helper) {
            this.helper = helper;
        }

        public Helper add(Object value) {
            // addValue records an unnamed value, so it prints with no name= prefix.
            helper.addValue(value);
            return this;
        }

        @Override
        public String toString() {
            return helper.toString();
        }
    }
}
