package app.futures.internal;

/**
 * A future that can hand out its failure without throwing.
 */
public abstract class FailableFuture {
    /**
     * Returns the failure, or null when the future is not done, succeeded or was cancelled.
     */
    protected abstract Throwable tryGetFailure();
}
