/*
 * Adds writing a Uid as its high then low long; a null Uid is written as two zero longs, which
 * ByteReader reads back as null.
 */
package unnamed;

public class ByteWriter extends ByteWriter2 {
    public ByteWriter(byte[] buffer, int startOffset) {
        super(buffer, startOffset);
    }

    public void writeIdentifier(Uid uid) {
        if (uid != null) {
            writeLong(uid.getHigh());
            writeLong(uid.getLow());
        } else {
            writeLong(0);
            writeLong(0);
        }
    }
}
