package app.futures.internal;

public final class FailableFutureHelper {
    /**
     * The failure of the future, or null when it is not done, succeeded or was cancelled.
     */
    public static Throwable getFailure(FailableFuture future) {
        return future.tryGetFailure();
    }
}
