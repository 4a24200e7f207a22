/*
 * Reads big-endian fields from a byte buffer, advancing a single offset after each read. A frame
 * starts with a version short and an unsigned 16-bit length. readFrame turns these into an end
 * offset, and seekToFrameEnd jumps there after the known fields, failing if they ran past it.
 * Strings are a 16-bit byte length followed by UTF-8 bytes.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MessageReader {
    private byte[] buffer;
    private int offset;

    public MessageReader(byte[] buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    public final FrameHeader readFrame() {
        short version = readShort();
        // The length is masked to unsigned, so 0xFFFF reads as 65535 rather than -1, and that
        // value is refused.
        int length = readShort() & 0xffff;
        if(length >= 0xffff) {
            throw new IllegalStateException("decode frame too big " + length);
        }
        // The length counts bytes after the header, so the end is measured from the offset past
        // the two shorts.
        int end = offset + length;
        if(end > buffer.length) {
            throw new IllegalStateException("decode frame exceeds buffer " + end + " > " + buffer.length);
        }
        return new FrameHeader(version, end);
    }
    public final void seekToFrameEnd(FrameHeader header) {
        int end = header.frameEnd;
        // Reading past the end means the fields did not fit the declared frame length.
        if(offset > end) {
            throw new IllegalStateException("decode frame too small " + offset + " > " + end);
        }
        offset = end;
    }

    public final String readString() {
        short ln = StringUtil.readShort(buffer, offset);
        offset += 2;
        int len = ln & 0xffff;
        // Rejects a length that would run off the buffer before any bytes are decoded.
        if(offset < 0 || len > buffer.length - offset) {
            throw new IllegalStateException("decode string too long " + len + " at " + offset + " of " + buffer.length);
        }
        String retval;
        try {
            retval = new String(buffer, offset, len, "UTF-8");

        } catch(UnsupportedEncodingException e) {
            // Shouldn't happen
            throw new RuntimeException("No UTF-8?");
        }
        offset += len;
        return retval;
    }

    public final boolean readBoolean() {
        // Any byte other than 1, such as 2 or -1, reads as false.
        return readByte() == 0x1;
    }

    public final byte readByte() {
        byte retval = buffer[offset + 0];
        offset += 1;
        return retval;
    }

    public final short readShort() {
        // The low byte is masked to stop sign extension; for example, bytes 0x01 0xFF give 0x01FF,
        // which is 511.
        short retval = (short)((short)(buffer[offset + 0] << 8) | (buffer[offset + 1] & 0xff));
        offset += 2;
        return retval;
    }
    public final int readInt() {
        // Masking each shifted byte keeps its sign bits from spilling into higher bytes; the top
        // byte needs no mask.
        int retval = ((buffer[offset + 0] << 24) | (buffer[offset + 1] << 16) & 0xff0000 | (buffer[offset + 2] << 8) & 0xff00 | (buffer[offset + 3]) & 0xff);
        offset += 4;
        return retval;
    }
    public final long readLong() {
        // Read the top word as int then shift it to the same address as
        //  the bottom word (which we read as int), but as a long.
        return ((long)readInt()) << 32 | (readInt() & 0xffffffffL);
    }

    public final HashMap<String, Object> readStringMap() {
        int numEntries = readShort() & 0xffff;
        // Each entry needs at least two 2-byte string lengths.
        int remaining = Math.max(0, buffer.length - offset);
        // The initial capacity is capped, so a large count read from the data does not size the
        // map beyond what the remaining bytes allow.
        HashMap<String, Object> result = new HashMap<String, Object>(Math.min(numEntries, remaining / 4));
        for(int i = 0; i < numEntries; ++i) {
            // Java evaluates arguments left to right, so the key is read before its value; a
            // repeated key keeps its last value.
            result.put(readString(), readString());
        }
        return result;
    }
}
