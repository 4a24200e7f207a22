/*
 * Encodes values big-endian into a caller-supplied byte array, starting at a given offset and
 * advancing one write cursor with every call. Strings and byte arrays carry a two-byte length
 * prefix. A frame is written by calling beginFrame, then writing the body, then calling
 * patchLength with the returned header, which replaces the placeholder length with the body size.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ByteWriter2 {
    private final byte[] buffer;
    private final int startOffset;
    private int offset;

    public ByteWriter2(byte[] buffer, int startOffset) {
        this.buffer = buffer;
        this.startOffset = startOffset;
        offset = startOffset;
    }

    public final byte[] getBuffer() {
        return buffer;
    }

    public final int getOffset() {
        return offset;
    }

    /**
     * Writes the version and a placeholder length, then records the cursor where the body starts.
     * For example, starting at offset 10 the version fills 10–11, the placeholder 12–13, and the
     * header keeps 14.
     */
    public final FrameHeader beginFrame(final short version) {
        final short dummyLength = -1;
        this.writeShort(version);
        this.writeShort(dummyLength);
        return new FrameHeader(version, offset);
    }


    /**
     * The body length is the distance from the recorded body start to the current cursor. It is
     * written two bytes before that start, over the placeholder. In the example above, 20 body
     * bytes end at 34, so 20 is stored at offset 12.
     */
    public final void patchLength(final FrameHeader header) {
        int length = offset - header.frameEnd;
        if (length >= 65535)
            throw new IllegalStateException("encode frame too big " + length);
        StringUtil.writeShort(buffer, header.frameEnd - 2, (short) length);
    }

    public final void writeString(final String str) {
        byte[] utf8 = StringUtil.toUtf8Bytes(str);
        writeBytes(utf8);
    }

    public final void writeBytes(final byte[] bytes) {
        Logging.log.assertTrue(bytes.length <= 0xFFFF, "too long ", Integer.valueOf(bytes.length));
        // The length is stored as an unsigned 16-bit count. Casting to short keeps the low 16
        // bits, so 65535 is stored as bytes FF FF.
        short encodedLength = (short) bytes.length;
        StringUtil.writeShort(buffer, offset, encodedLength);
        offset += 2;
        System.arraycopy(bytes, 0, buffer, offset, bytes.length);
        offset += bytes.length;
    }

    public final void writeBoolean(final boolean value) {
        byte valueBits = (byte) (value ? 1 : 0);
        writeByte(valueBits);
    }

    public final void writeByte(final byte value) {
        buffer[offset + 0] = value;
        offset += 1;
    }

    public final void writeShort(final short value) {
        // High byte first; writeInt and writeLong follow the same order, so a long is its upper
        // int followed by its lower int.
        buffer[offset + 0] = (byte) (value >>> 8);
        buffer[offset + 1] = (byte) (value);
        offset += 2;
    }

    public final void writeInt(final int value) {
        buffer[offset + 0] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) (value);
        offset += 4;
    }

    public final void writeLong(final long value) {
        writeInt((int) (value >>> 32));
        writeInt((int) value);
    }

    /**
     * The entry count is written as a short, followed by each key and value as strings in the
     * map's iteration order. A value that is not a String throws ClassCastException partway
     * through, leaving the count and earlier entries already written.
     */
    public final void writeProperties(final HashMap<String, Object> props) {
        int len = props.size();
        if (len > Short.MAX_VALUE)
            throw new IllegalArgumentException("Too many properties " + props.size());
        writeShort((short)len);

        for (Map.Entry<String, Object> prop : props.entrySet()) {
            writeString(prop.getKey());
            writeString((String) prop.getValue());
        }
    }
}
