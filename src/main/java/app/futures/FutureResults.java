package app.futures;

import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

final class FutureResults {
    /**
     * Waits for the result without giving up on interruption; the interrupt flag is set again
     * afterwards.
     */
    static <V> V getResult(Future<V> future) throws ExecutionException {
        return Uninterruptibles.getUninterruptibly(future);
    }
}
