/*
 * Adds reading a Uid stored as two longs, high then low; two zero longs decode to null instead of
 * a Uid.
 */
package unnamed;

public final class ByteReader extends MessageReader {
    public ByteReader(byte[] buffer, int startOffset) {
        super(buffer, startOffset);
    }

    public Uid readIdentifier() {
        final long high = readLong();
        final long low = readLong();
        if (high == 0 && low == 0) {
            return null;
        } else {
            return Uid.fromBits(high, low);
        }
    }
}
