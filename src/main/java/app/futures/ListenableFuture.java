package app.futures;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A future that can run listeners once its computation is complete.
 */
public interface ListenableFuture<V> extends Future<V> {

    /**
     * Registers a listener to be run on the given executor once the computation is complete.
     */
    void addListener(Runnable listener, Executor executor);
}
