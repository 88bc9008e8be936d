package app.futures;

import app.futures.internal.FailableFuture;
import app.futures.internal.FailableFutureHelper;
import app.optional.Checks;
import app.optional.ObjectHelper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Helpers for registering callbacks on futures and reading the results of completed futures.
 */
final public class Futures extends FutureSupport {
    /**
     * Registers success and failure callbacks that are run on the given executor once the
     * future's computation is complete.
     */
    public static <V> void addCallback(
            ListenableFuture<V> future,
            FutureCallback<? super V> callback,
            Executor executor) {
        // Checked here so a null callback fails when it is registered, not later on the executor
        // thread when the listener runs.
        Checks.checkNotNull(callback);
        future.addListener(new CallbackRunnable<V>(future, callback), executor);
    }

    /**
     * Returns the result of the input {@code Future}, which must have already completed.
     *
     * @throws ExecutionException if the computation failed
     */
    public static <V> V getDone(Future<V> future) throws ExecutionException {
        // Refuses an unfinished future instead of blocking on it, so this never waits.
        Checks.checkArgument(future.isDone(), "Future was expected to be done: %s", future);
        return FutureResults.getResult(future);
    }

    private static final class CallbackRunnable<V> implements Runnable {
        final Future<V> future;
        final FutureCallback<? super V> callback;

        CallbackRunnable(Future<V> future, FutureCallback<? super V> callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A failure that is already known is reported without reading the result
            if( future instanceof FailableFuture){
                Throwable e = FailableFutureHelper.getFailure((FailableFuture) future);
                // Null means no failure is recorded, so the result is read below.
                if (e != null) {
                    callback.onFailure(e);
                    return;
                }
            }

            V value;
            try {
                value = getDone(future);
            } catch (ExecutionException e) {
                // Unwraps the wrapper so the callback receives the computation's own failure.
                callback.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error e) {
                // Keeps these from escaping into the executor; they are reported as failures
                // instead.
                callback.onFailure(e);
                return;
            }
            // Called outside the try, so an exception thrown by onSuccess is not reported back
            // through onFailure.
            callback.onSuccess(value);
        }

        @Override
        public String toString() {
            return ObjectHelper.toStringHelper(this).add(callback).toString();
        }
    }
}
