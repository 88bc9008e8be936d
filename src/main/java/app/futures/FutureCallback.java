package app.futures;

/**
 * Receives the outcome of a future registered through Futures.addCallback.
 */
public interface FutureCallback<V> {
    void onSuccess(V result);

    void onFailure(Throwable t);
}
