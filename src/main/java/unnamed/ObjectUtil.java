/*
 * Static helpers for array sizing, null-tolerant equality and binary search over a prefix of a
 * sorted int array.
 */
package unnamed;

class ObjectUtil {

    public static int idealIntArraySize(int need) {
        return idealByteArraySize(need * 4) / 4;
    }

    /**
     * Rounds need up to the first 2^i - 12 for i from 4 to 31, so 20 stays 20 and 21 becomes 52.
     * Anything larger is returned unchanged.
     */
    public static int idealByteArraySize(int need) {
        for (int i = 4; i < 32; i++) {
            if (need <= (1 << i) - 12) {
                return (1 << i) - 12;
            }
        }

        return need;
    }

    static final int[] EMPTY_INTS = new int[0];
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
    /**
     * Searches only the first size entries. A miss returns ~insertionPoint, so 5 in [1,3,7] gives
     * ~2 = -3.
     */
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;

        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            final int midVal = array[mid];

            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;  // value found
            }
        }
        return ~lo;  // value not present
    }

}
