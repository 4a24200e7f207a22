/*
 * Acts as a list with a fixed number of int slots that never holds a slot's value as is. Each slot
 * keeps a random per-slot key plus the value, which is XORed with a list-wide xorKey, rotated by
 * bits picked from the per-slot key and XORed with that key. The index equal to the capacity
 * carries a long array XORed with a checksum long. That checksum comes from nextChecksum, which
 * puts the slots into scratch, passes scratch to a Random from the registry and takes its next
 * long. The backing ArrayList stays empty, so the overridden get and set serve the slots.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ObfuscatedIntList extends ArrayList {

    private static final Logger log = new Logger(ObfuscatedIntList.class);

    // encodedValues and keys hold one entry per slot. scratch fits both arrays plus xorKey at four
    // bytes each, so capacity 2 gives (2+2+1)*4 = 20 bytes.
    private final Integer[] encodedValues;
    private final Integer[] keys;
    private int xorKey;
    private final byte[] scratch;
    private long[] packedValues;
    private Long key;
    private boolean initialized = false;
    // Synchronized on the class because every list shares the one registry object. nextBytes
    // writes into scratch before nextLong is drawn.
    private static synchronized long nextSeed(byte[] scratch) {
        Random random = (Random) Registry.get(3873692604880120641L);
        random.nextBytes(scratch);
        return random.nextLong();
    }

    // Shared by all lists. It becomes true the first time any list's mutationCount has bit 2 set
    // and is never reset, and from then on rekeyIfNeeded assigns a new xorKey on every call.
    private static boolean needsRekey = false;

    // Starts every slot at 0 under a random xorKey, stores the first checksum in key and begins
    // with no packed longs.
    public ObfuscatedIntList(int capacity) {
        super(capacity);
        encodedValues = new Integer[capacity];
        keys = new Integer[capacity];
        xorKey = SecureRandomSource.nextInt();
        scratch = new byte[(encodedValues.length + keys.length + 1) * 4];
        for(int ii = 0; ii < capacity; ++ii) {
            storeEncoded(ii, 0);
        }
        refreshChecksum();
        packedValues = new long[0];
    }

    // Shared by all lists. From 3, bit 2 (value 4) is clear, so mutate usually adds 12, giving 15,
    // where bit 2 is set. After that each call adds 8 (15 → 23 → 31), which keeps the low three
    // bits and so keeps bit 2 set.
    private static int mutationCount = 3;

    // Returns a new, independent all-zero list whose slot count is toIndex - fromIndex; this
    // list's contents are not carried over.
    @Override
    public List subList(int fromIndex, int toIndex) {
        return new ObfuscatedIntList(toIndex - fromIndex);
    }

    // An Integer at a slot index re-encodes that slot. If the slot already decodes to the same
    // value, obj is returned and nothing changes; otherwise the previous encoded Integer is
    // returned. A long[] at the index equal to the capacity replaces the packed longs. Anything
    // else goes to ArrayList.set, which throws for every index because the backing list is empty.
    @Override
    public synchronized Object set(int index, Object obj) {
        Object result;
        if (index >= 0 && index < encodedValues.length && obj instanceof Integer) {
            if (obj.equals(getInt(index))) {
                result = obj;
            } else {
                result = reencode(index, (int) obj);
            }
        } else if (index == encodedValues.length && obj instanceof long[]) {
            setPacked((long[]) obj);
            result = obj;
        } else {
            result = super.set(index, obj);
        }
        return result;
    }

    // Slot indexes decode a value. The index equal to the capacity returns a fresh copy of the
    // packed longs XORed with a new checksum. Indexes beyond both ranges return null instead of
    // throwing.
    @Override
    public synchronized Object get(int index) {
        Object result;
        if (index >= 0 && index < encodedValues.length) {
            result = getInt(index);
        } else if (index == encodedValues.length) {
            result = unpackValues();
        } else if (index == -15) { // debug hook
            result = describe();
        } else if (index >= 0 && index < super.size()) {
            result = super.get(index);
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public synchronized boolean contains(Object obj) {
        boolean result = super.contains(obj);
        return verify(result);
    }

    private String describe() {
        return StringUtil.formatHex16(xorKey) + ";" + Arrays.toString(encodedValues) + ";" +
                Arrays.toString(keys) + ";" + mutationCount + ";" + key + ";" +
                Arrays.toString(packedValues);
    }

    // The order of steps matters. The packed longs are XORed with a fresh checksum, then the slot
    // gets a new per-slot key, mutationCount advances, key is refreshed, and only then are the
    // longs XORed with the new key.
    private Object reencode(int index, int obj) {
        Object result = encodedValues[index];
        long seed = nextChecksum();
        xorPacked(seed);
        storeEncoded(index, obj);
        mutate(seed);
        refreshChecksum();
        xorPacked(key);
        return result;
    }

    private void xorPacked(long seed) {
        for(int ii= 0; ii < packedValues.length; ++ii) {
            packedValues[ii] ^= seed;
        }
    }

    // Reuses the stored array when the lengths match and otherwise copies the input, so the
    // caller's array is never kept. Each stored long is the input XORed with key.
    private void setPacked(long[] buf) {
        if (buf.length == packedValues.length) {
            System.arraycopy(buf, 0, packedValues, 0, packedValues.length);
        } else {
            packedValues = Arrays.copyOf(buf, buf.length);
        }
        for(int ii = 0; ii < packedValues.length ; ++ii) {
            packedValues[ii] ^= key;
        }
    }

    // The stored longs stay unchanged; only the returned copy is XORed, and mutationCount
    // advances.
    private long[] unpackValues() {
        rekeyIfNeeded();
        long redundant = nextChecksum();
        long[] temp = Arrays.copyOf(packedValues, packedValues.length);
        for(int ii = 0; ii < temp.length; ++ii) {
            temp[ii] ^= redundant;
        }
        mutate(redundant);
        return temp;
    }

    // Adds 8 when seed equals key or bit 2 is already set, else 12. Adding 8 never changes bits 0
    // to 2.
    private void mutate(long seed) {
        boolean recentlyKeyed = (mutationCount & 0x04) != 0;
        mutationCount += (seed == key || recentlyKeyed) ? 8 : 12;
    }

    private void rekeyIfNeeded() {
        boolean needRekey = (mutationCount & 0x04) != 0;
        if (needRekey && !needsRekey) {
            needsRekey = true;
        }
        if (needsRekey) {
            xorKey = SecureRandomSource.nextInt();
        }
    }

    private int getInt(int index) {
        rekeyIfNeeded();
        return decode(keys[index], encodedValues[index]) ^ xorKey;
    }

    // Collects five scattered key bits into a rotation of 0 to 31. A key with only 0x200 and 0x8
    // set gives 0x01 | 0x08 = 9.
    private int flagBits(long value) {
        int swaps = 0;
        if ((value & 0x00000200L) != 0) {
            swaps |= 0x01;
        }
        if ((value & 0x10000000L) != 0) {
            swaps |= 0x02;
        }
        if ((value & 0x00020000L) != 0) {
            swaps |= 0x04;
        }
        if ((value & 0x00000008L) != 0) {
            swaps |= 0x08;
        }
        if ((value & 0x00100000L) != 0) {
            swaps |= 0x10;
        }
        return swaps;
    }

    // decode reverses encode for the same key. With key 0x200 (rotation 1) and value 1, rotateLeft
    // gives 2 and XOR gives 0x202; decode XORs back to 2 and rotates right to 1.
    private int encode(int key, int value) {
        return Integer.rotateLeft(value, flagBits(key)) ^ key;
    }

    private int decode(int key, int value) {
        return Integer.rotateRight(value ^ key, flagBits(key));
    }

    // Draws a new per-slot key on every write, so an equal value is stored differently each time.
    // The value is first XORed with xorKey, which getInt removes again.
    private void storeEncoded(int index, int value) {
        int blind = SecureRandomSource.nextInt();
        keys[index] = blind;
        encodedValues[index] = encode(blind, xorKey ^ value);
    }

    private void fillBuffer() {
        int ii = 0;
        for (int jj : encodedValues) {
            ii = writeInt(ii, jj);
        }
        for (int jj : keys) {
            ii = writeInt(ii, jj);
        }
        ii = writeInt(ii, ~xorKey);
    }

    private void clearBuffer() {
        Arrays.fill(scratch, (byte) 0);
    }

    // Writes bits 16-23, 0-7, 24-31 and then 8-15, and advances ii by 4, so 0x11223344 becomes 22
    // 44 11 33.
    private int writeInt(int ii, int jj) {
        scratch[ii++] = (byte) ((jj >>> 16) & 0x000000FF);
        scratch[ii++] = (byte) ((jj >>> 0) & 0x000000FF);
        scratch[ii++] = (byte) ((jj >>> 24) & 0x000000FF);
        scratch[ii++] = (byte) ((jj >>> 8) & 0x000000FF);
        return ii;
    }

    /**
     * @return Checksum derived from the current encoded values and keys
     */
    private long nextChecksum() {
        // Zeroes scratch again before returning.
        fillBuffer();
        long result = nextSeed(scratch);
        clearBuffer();
        return result;
    }

    // Stores the new checksum in key and reports whether it is non-zero.
    private boolean refreshChecksum() {
        key = nextChecksum();
        return key != 0;
    }

    private boolean verify(Object dummy) {
        long t_checksum = nextChecksum();
        return key.equals(t_checksum);
    }


    @Override
    public synchronized void ensureCapacity(int minCapacity) {
        super.ensureCapacity(minCapacity);
        key += minCapacity;
    }
}
