package app.collections;

import java.util.Arrays;

final class ArrayHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Searches a[0, size) sorted ascending: returns the index of key, or the complement of the
     * index where it would be inserted.
     */
    static int binarySearch(int[] a, int size, int key) {
        return Arrays.binarySearch(a, 0, size, key);
    }

    /**
     * A capacity of at least n whose int array fills a power-of-two allocation less 12 bytes;
     * 10 gives 13.
     */
    static int idealArraySize(int n) {
        for (int i = 4; i < 32; i++) {
            if (n * 4 <= (1 << i) - 12) {
                return ((1 << i) - 12) / 4;
            }
        }
        return n;
    }
}
