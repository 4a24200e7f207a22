/*
 * Maps int keys to objects using two parallel arrays kept sorted by key, so lookups are binary
 * searches. Deleting a key only marks its slot with a shared sentinel and sets a garbage flag;
 * compact later squeezes the marked slots out. put reuses a marked slot when the new key lands on
 * it, and compacts before growing. size, keyAt and valueAt compact first, so indexes count only
 * live entries.
 */
package unnamed;

public class IntSparseArray<E> implements  Cloneable {
    /**
     * Sentinel stored in place of removed values and compared by identity.
     */
    private static final Object DELETED = new Object();
    private boolean mGarbage = false;

    private int[] mKeys;
    private Object[] mValues;
    private int mSize;

    @Override
    public Object clone() {
        return copy();
    }

    public IntSparseArray(int initialCapacity) {
        if (initialCapacity == 0) {
            mKeys = ObjectUtil.EMPTY_INTS;
            mValues = ObjectUtil.EMPTY_OBJECTS;
        } else {
            int arraySize = ObjectUtil.idealIntArraySize(initialCapacity);
            mKeys = new int[arraySize];
            mValues = new Object[arraySize];
        }
        mSize = 0;
    }

    public IntSparseArray() {
        this(10);
    }

    public IntSparseArray<E> copy() {
        IntSparseArray copy = null;
        try {
            // Both arrays are cloned, so structural edits to one map do not touch the other, but
            // the stored values themselves are shared.
            copy = (IntSparseArray)super.clone();
            copy.mKeys = mKeys.clone();
            copy.mValues = mValues.clone();
        } catch(CloneNotSupportedException ignore) {
        }
        return copy;
    }

    public E get(int key) {
        return get(key, null);
    }

    public E get(int key, E valueIfAbsent) {
        int i = ObjectUtil.binarySearch(mKeys, mSize, key);
        // A key whose slot holds the sentinel counts as absent.
        if (i < 0 || mValues[i] == DELETED) {
            return valueIfAbsent;
        }
        return (E)mValues[i];
    }

    public void delete(int key) {
        int i = ObjectUtil.binarySearch(mKeys, mSize, key);
        if (i >= 0) {
            if (mValues[i] != DELETED) {
                // The slot stays in place, so later keys keep their indexes until compaction.
                mValues[i] = DELETED;
                mGarbage = true;
            }
        }
    }

    public void remove(int key) {
        delete(key);
    }

    private void compact() {
        // Walks with a read index j and a write index i, moving each live entry down. For example,
        // values [A, DEL, B] with size 3 become [A, B] with size 2, and the freed tail slot is
        // nulled.
        int n = mSize;
        int i = 0;
        int[] keys = mKeys;
        Object[] values = mValues;
        for (int j = 0; j < n; j++) {
            Object val = values[j];
            if (val != DELETED) {
                if (j != i) {
                    keys[i] = keys[j];
                    values[i] = val;
                    values[j] = null;
                }
                i++;
            }
        }
        mGarbage = false;
        mSize = i;
    }

    public void put(int key, E value) {
        int i = ObjectUtil.binarySearch(mKeys, mSize, key);
        if (i >= 0) {
            mValues[i] = value;
        } else {
            // A miss comes back complemented, so ~i gives the insertion point that keeps the keys
            // sorted.
            i = ~i;
            // If the insertion point is a deleted slot, the key can take it in place without
            // shifting, and order is still kept.
            if (i < mSize && mValues[i] == DELETED) {
                mKeys[i] = key;
                mValues[i] = value;
                return;
            }
            // Compaction is only done when the arrays are full, where it may free room and avoid
            // growing.
            if (mGarbage && mSize >= mKeys.length) {
                compact();

                // Search again because indices may have changed.
                i = ~ ObjectUtil.binarySearch(mKeys, mSize, key);
            }
            if (mSize >= mKeys.length) {
                int n = ObjectUtil.idealIntArraySize(mSize + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
                System.arraycopy(mValues, 0, nvalues, 0, mValues.length);
                mKeys = nkeys;
                mValues = nvalues;
            }
            // Shifts the tail one place right to open slot i.
            if (mSize - i != 0) {
                System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
                System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
            }
            mKeys[i] = key;
            mValues[i] = value;
            mSize++;
        }
    }


    public int size() {
        if (mGarbage) {
            compact();
        }

        return mSize;
    }

    public int keyAt(int index) {
        if (mGarbage) {
            compact();
        }

        return mKeys[index];
    }

    public E valueAt(int index) {
        if (mGarbage) {
            compact();
        }

        return (E)mValues[index];
    }

    public void clear() {
        // Only the values are nulled, so they can be collected; keys need no clearing because
        // mSize bounds every search.
        int n = mSize;
        Object[] values = mValues;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        mSize = 0;
        mGarbage = false;
    }

    @Override
    public String toString() {
        // size() compacts first, so the loop below sees only live entries.
        if (size() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(mSize * 28);
        buffer.append('{');
        for (int i = 0; i < mSize; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            E val = valueAt(i);
            // Guards against endless recursion when the map contains itself.
            if (val != this) {
                buffer.append(val);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
