/*
 * Checks Optional (absent versus present, refusal of null, value equality) and the Suppliers
 * helpers memoize and ofInstance.
 */
package app.optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class OptionalTest {
    @Test
    public void absentHasNoValueAndOfRefusesNull() {
        Optional<String> absent = Optional.absent();
        assertFalse(absent.isPresent());
        assertThrows(IllegalStateException.class, absent::get);
        assertThrows(NullPointerException.class, () -> Optional.of(null));
        assertEquals(Optional.of("a"), Optional.of("a"));
    }

    @Test
    public void memoizeCallsTheDelegateOnce() {
        AtomicInteger calls = new AtomicInteger();
        // incrementAndGet both counts the calls and returns the count, so a value of 1 on the
        // second get proves the cached result was reused.
        Supplier<Integer> memo = Suppliers.memoize(calls::incrementAndGet);
        assertEquals(Integer.valueOf(1), memo.get());
        assertEquals(Integer.valueOf(1), memo.get());
        assertEquals(1, calls.get());
        // Memoizing a supplier that is already memoized returns the same object rather than
        // wrapping it again.
        assertSame(memo, Suppliers.memoize(memo));
        // Once computed, the cached value shows in toString.
        assertEquals("Suppliers.memoize(<supplier that returned 1>)", memo.toString());
    }

    @Test
    public void ofInstanceSuppliesTheInstance() {
        Supplier<String> supplier = Suppliers.ofInstance("x");
        assertEquals("x", supplier.get());
        assertEquals(Suppliers.ofInstance("x"), supplier);
        // Equality holds even when the held instance is null.
        assertEquals(Suppliers.ofInstance(null), Suppliers.ofInstance(null));
    }
}
