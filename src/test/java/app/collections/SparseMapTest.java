/*
 * Checks that SparseMap keeps its int keys sorted through deletes and through growth from a map
 * constructed with 0, and that a clone's storage is independent of the original.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SparseMapTest {
    @Test
    public void keepsKeysSortedAcrossDeleteAndGrowth() {
        SparseMap<String> map = new SparseMap<>(0);
        for (int key : new int[] {30, 10, 20}) {
            map.put(key, "v" + key);
        }
        map.delete(20);
        assertNull(map.get(20));
        assertEquals("none", map.get(20, "none"));
        map.put(15, "v15");
        for (int key = 40; key < 60; key++) {
            map.put(key, "v" + key);
        }
        map.delete(10);
        // 30, 10 and 20 go in, 20 comes out, 15 goes in, 40 to 59 go in (20 keys), then 10 comes
        // out. That leaves 22 keys, with 15 and 30 first and 59 last.
        assertEquals(22, map.size());
        assertEquals(15, map.keyAt(0));
        assertEquals(30, map.keyAt(1));
        assertEquals("v59", map.valueAt(21));
        // 35 is absent; it would sit at index 2, between 30 and 40, and that insertion point comes
        // back complemented.
        assertEquals(~2, map.indexOfKey(35));
    }

    @Test
    public void cloneDoesNotShareStorage() {
        SparseMap<String> map = new SparseMap<>();
        map.put(1, "one");
        map.put(2, "two");
        SparseMap<String> copy = map.clone();
        map.delete(1);
        copy.put(3, "three");
        assertEquals("{2=two}", map.toString());
        assertEquals("{1=one, 2=two, 3=three}", copy.toString());
    }
}
