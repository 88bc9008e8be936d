/*
 * Checks that Futures.addCallback reports a future's outcome and that Futures.getDone refuses an
 * unfinished future. The futures are CompletableFutures that also implement ListenableFuture. Both
 * callback methods append to one shared list, so each test can assert exactly what was reported
 * and in what order. The tests pass Runnable::run as the executor, so callbacks run on the
 * completing thread and can be asserted on the very next line.
 */
package app.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.junit.Test;

public class FuturesTest {
    /**
     * Listener bridge: whenComplete fires after either normal or exceptional completion and hands
     * the listener to the given executor. On a future that is already complete it fires at once,
     * which the failure test relies on.
     */
    static final class TestFuture<V> extends CompletableFuture<V> implements ListenableFuture<V> {
        @Override
        public void addListener(Runnable listener, Executor executor) {
            whenComplete((v, t) -> executor.execute(listener));
        }
    }

    /**
     * Results and throwables land here in call order; JUnit 4 makes a new test instance per
     * method, so each test starts with an empty list.
     */
    private final List<Object> outcomes = new ArrayList<>();

    private final FutureCallback<String> callback = new FutureCallback<String>() {
        @Override
        public void onSuccess(String result) {
            outcomes.add(result);
        }

        @Override
        public void onFailure(Throwable t) {
            outcomes.add(t);
        }
    };

    @Test
    public void callbackGetsTheResultOnceDone() {
        TestFuture<String> future = new TestFuture<>();
        Futures.addCallback(future, callback, Runnable::run);
        // Nothing may be reported before the future completes.
        assertEquals(0, outcomes.size());
        future.complete("ok");
        assertEquals(List.of("ok"), outcomes);
    }

    @Test
    public void callbackGetsTheUnwrappedFailure() {
        TestFuture<String> future = new TestFuture<>();
        IllegalStateException failure = new IllegalStateException("boom");
        // Completed before the callback is added, so this covers registering on a future that has
        // already failed.
        future.completeExceptionally(failure);
        Futures.addCallback(future, callback, Runnable::run);
        // Exceptions compare by identity here, so the callback must receive the very throwable
        // passed in, not one that wraps it.
        assertEquals(List.of(failure), outcomes);
    }

    @Test
    public void getDoneRefusesAFutureNotDone() {
        TestFuture<String> future = new TestFuture<>();
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Futures.getDone(future));
        // The message ends with the future's own toString.
        assertEquals("Future was expected to be done: " + future, e.getMessage());
    }
}
