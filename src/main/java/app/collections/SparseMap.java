package app.collections;

/**
 * Implements an integer-to-object map, with focus on memory efficiency and performance.
 * @param <E> The type of the objects held within the map.
 */
public class SparseMap<E> implements Cloneable {

    // Marker for lazily deleted values; removed by gc().
    private static final Object DELETED = new Object();
    /**
     * True while some slot in [0, size) holds DELETED; index-based reads and size() compact first.
     */
    private boolean needsGc = false;
    /**
     * Sorted ascending in [0, size); DELETED slots keep their key, so binary search still works
     * before compaction.
     */
    private int[] keys;
    private Object[] values;
    /**
     * Counts live and DELETED slots alike until gc() runs.
     */
    private int size;

    /**
     * Creates a new empty mapping with a default capacity of 10.
     */
    public SparseMap() {
        this(10);
    }


    /**
     * Run a pass to remove and compact the map
     * for all deleted not-null-valued items
     */
    private void gc() {
        // Stable compaction: live entries slide left in order, so keys stay sorted. Example: keys
        // [1,2,3] with 2 DELETED become [1,3], size 2.
        int n1 = this.size;
        int k1 = 0;
        final int[] k2 = this.keys;
        final Object[] v2 = this.values;
        for (int i = 0; i < n1; i++) {
            final Object v = v2[i];
            if (v != DELETED) {
                if (i != k1) {
                    k2[k1] = k2[i];
                    v2[k1] = v;
                    // Clear the old slot so no reference is kept past the new size.
                    v2[i] = null;
                }
                k1++;
            }
        }
        this.needsGc = false;
        this.size = k1;
    }


    /**
     * Removes all key-value mappings from this map.
     */
    public void clear() {
        // Values are nulled so they can be collected; keys stay, hidden by size 0.
        final Object[] v2 = this.values;
        for (int i = 0, n = this.size; i < n; i++) {
            v2[i] = null;
        }
        this.size = 0;
        this.needsGc = false;
    }

    /**
     * Creates a copy of this map with its own key and value arrays.
     */
    @Override
    public SparseMap<E> clone() {
        SparseMap<E> clone;
        try {
            clone = (SparseMap<E>) super.clone();
            // Arrays are copied so the two maps never share storage; the stored values themselves
            // are not copied.
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new AssertionError(e);
        }
        return clone;
    }

    /**
     * Gets the value mapped from the specified key, or {@code null}
     * if no such mapping has been made.
     */
    public E get(int key) {
        return get(key, null);
    }

    /**
     * Gets the value for the specified key, returning a default value if there isn't one.
     */
    @SuppressWarnings("unchecked")
    public E get(int key, E valueIfKeyNotFound) {
        // No gc here: a DELETED slot still holds its key, so it is found and reported as absent.
        final int i = ArrayHelpers.binarySearch(this.keys, this.size, key);
        if (i < 0 || this.values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) this.values[i];
        }
    }

    /**
     * Returns the index for which {@link #keyAt} would return the
     * specified key, or a negative number if the specified
     * key is not mapped.
     */
    public int indexOfKey(int key) {
        // Compact first so the index matches what keyAt and valueAt see, as they also compact.
        if (this.needsGc) {
            this.gc();
        }
        return ArrayHelpers.binarySearch(this.keys, this.size, key);
    }

    /**
     * Returns the key from the {@code index}th key-value mapping that this
     * map stores.
     */
    public int keyAt(int index) {
        // Index refers to the compacted layout, valid from 0 to size()-1.
        if (this.needsGc) { gc(); }
        return this.keys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * <p/>
     * <p>If a value already exists for the specified key, it is replaced.
     */
    public void put(int key, E value) {
        int i = ArrayHelpers.binarySearch(this.keys, this.size, key);

        // Existing key, even one marked DELETED, is overwritten in place and becomes live again.
        if (i >= 0) {
            this.values[i] = value;
        } else {
            // Negative result is the complement of the insertion point; for example -3 means index
            // 2.
            i = ~i;

            // Reuse a DELETED slot at the insertion point without shifting; order holds because
            // the new key sorts below the key it replaces.
            if (i < this.size && this.values[i] == DELETED) {
                this.keys[i] = key;
                this.values[i] = value;
                return;
            }

            // Compact only when full, so growth is skipped if removing DELETED slots frees room.
            if (this.needsGc && this.size >= this.keys.length) {
                this.gc();

                // Search again because indices may have changed.
                i = ~ArrayHelpers.binarySearch(this.keys, this.size, key);
            }

            // Grow when still full; entries keep their positions in the larger arrays.
            if (this.size >= this.keys.length) {
                int n = ArrayHelpers.idealArraySize(this.size + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }

            // Shift the tail right by one to open index i. Example: size 3 and i 1 move entries
            // 1..2 to 2..3.
            if (this.size - i != 0) {
                System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
                System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
            }

            this.keys[i] = key;
            this.values[i] = value;
            this.size++;
        }
    }


    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void delete(int key) {
        final int i = ArrayHelpers.binarySearch(this.keys, this.size, key);
        if (i >= 0) {
            // Only marks the slot; the key stays until gc. Deleting twice or deleting an absent
            // key changes nothing.
            if (this.values[i] != DELETED) {
                this.values[i] = DELETED;
                this.needsGc = true;
            }
        }
    }



    /**
     * Returns the number of key-value mappings that this map
     * currently stores.
     */
    public int size() {
        // Compact so the count excludes DELETED slots.
        if (this.needsGc) {
            this.gc();
        }

        return this.size;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * <p>This implementation composes concatenated keys and values into
     * a string. For example: <code>{1=one, 2=two, 3=three}</code>.
     */
    @Override
    public String toString() {
        // size() has compacted, so the loop can read this.size and indices directly.
        if (this.size() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i=0; i<this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = this.keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = this.valueAt(i);
            // Avoids endless recursion when the map contains itself.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Given an index in the range {@code 0...size()-1}, returns
     * the value from the {@code index}th key-value mapping that this
     * map stores.
     */
    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (this.needsGc) { this.gc(); }
        return (E) this.values[index];
    }



    /**
     * Creates a new map containing no mappings that will not
     * require any additional memory allocation to store the
     * specified number of mappings.  If you supply an initial capacity of
     * 0, the map will be initialized with a light-weight
     * representation not requiring any additional array allocations.
     */
    public SparseMap(int initialCapacity) {
        // Capacity 0 shares the empty arrays; the first put grows them because size then equals
        // the length 0.
        if (initialCapacity == 0) {
            this.keys = ArrayHelpers.EMPTY_INTS;
            this.values = ArrayHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayHelpers.idealArraySize(initialCapacity);
            this.keys = new int[initialCapacity];
            this.values = new Object[initialCapacity];
        }
    }
}
