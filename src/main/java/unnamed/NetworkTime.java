/*
 * Holds a millisecond count that must fit in the low 60 bits, checked on construction, and can be
 * unpacked from a 64-bit word that carries a tag in its top four bits.
 */
package unnamed;

/**
 * A very accurate time value synchronized to NTP time.
 */
public final class NetworkTime {
    /*package*/ static final long MASK = 0x0fffffffffffffffL;

    public static NetworkTime unpack(long x) {
        // Only a word whose top four bits equal 0xa is accepted; e.g. 0xa000000000000064L unpacks
        // to 100, and any other tag yields null.
        if ((x & ~MASK) != (0xaL << 60)) {
            return null;
        } else {
            return new NetworkTime(x & MASK);
        }
    }




    /** Value in msec */
    public final long value;
    /*package*/ NetworkTime(long value) {
        if ((value & ~MASK) != 0) {
            throw new IllegalArgumentException("Out of range " + Long.toString(value));
        }
        this.value = value;
    }

    public NetworkTime plus(long value) {
        return new NetworkTime(this.value + value);
    }

    public String toString() {
        return Long.toString(value);
    }
}
