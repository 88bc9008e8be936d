package app.optional;

import com.google.common.base.Preconditions;

public final class Checks {
    /**
     * Returns t, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T t) {
        return Preconditions.checkNotNull(t);
    }

    /**
     * Throws IllegalArgumentException, with each %s of the template replaced by arg, when
     * expression is false.
     */
    public static void checkArgument(boolean expression, String template, Object arg) {
        Preconditions.checkArgument(expression, template, arg);
    }
}
