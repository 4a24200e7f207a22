/*
 * Decodes and re-encodes an announce-room message whose body is one versioned frame holding a
 * string-keyed property map. The frame version read from the bytes is kept, so writing the message
 * back reproduces that version.
 */
package unnamed;

import java.util.HashMap;

public class AnnounceRoomMessage extends Message2 {
    private final short version;

    public final HashMap<String, Object> roomProperties;

    protected AnnounceRoomMessage(byte[] body) {
        super(MessageType.ANNOUNCE_ROOM, body);
        FrameHeader header = reader.readFrame();
        version = header.version;
        roomProperties = reader.readStringMap();
        if(header.version >= 2) {
            // no fields beyond version 1
        }
        // Skips any bytes a newer sender appended inside the frame, so the reader ends exactly at
        // this frame's end.
        reader.seekToFrameEnd(header);
    }
    @Override
    protected void writeBody(ByteWriter writer) {
        super.writeBody(writer);
        FrameHeader header = writer.beginFrame(version);
        writer.writeProperties(roomProperties);
        writer.patchLength(header);
    }

    @Override
    public String toString() {
        return StringUtil.format("RTAnnounceRoom %s: %s", super.toString(), this.roomProperties);
    }
}
