/*
 * Carries one line of text as a log message, read from and written to a versioned frame after the
 * parent's fields.
 */
package unnamed;

public class LogMessage extends Message2 {
    private final short version;

    public final String text;

    protected LogMessage(byte[] body) {
        super(MessageType.LOG, body);
        FrameHeader header = reader.readFrame();
        version = header.version;
        //v1
        text = reader.readString();

        if(header.version >= 2) {
            // no fields beyond version 1
        }
        // Moves past any bytes a newer version added, so the reader ends at the frame end.
        reader.seekToFrameEnd(header);
    }

    @Override
    protected void writeBody(ByteWriter writer) {
        super.writeBody(writer);
        FrameHeader header = writer.beginFrame(version);

        //v1
        writer.writeString(this.text);
        writer.patchLength(header);
    }

    @Override
    public String toString() {
        return StringUtil.format("RTLog %s %s", super.toString(), this.text);
    }
}
