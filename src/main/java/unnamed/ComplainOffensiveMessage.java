/*
 * Holds a report naming an offender and the reported content, decoded from and encoded to one
 * versioned frame of two strings after the parent's fields.
 */
package unnamed;

public class ComplainOffensiveMessage extends Message2 {
    private final short version;

    public final String offender;
    public final String content;

    protected ComplainOffensiveMessage(byte[] body) {
        super(MessageType.COMPLAIN_OFFENSIVE_CONTENT, body);
        FrameHeader header = reader.readFrame();
        version = header.version;
        offender = reader.readString();
        content = reader.readString();
        if(header.version >= 2) {
            // no fields beyond version 1
        }
        reader.seekToFrameEnd(header);
    }

    @Override
    protected void writeBody(ByteWriter writer) {
        super.writeBody(writer);
        FrameHeader header = writer.beginFrame(version);
        // Offender is written before content, the same order the byte constructor reads them back.
        writer.writeString(this.offender);
        writer.writeString(this.content);
        writer.patchLength(header);
    }

    @Override
    public String toString() {
        return StringUtil.format("RTOffensive %s: %s offends %s", super.toString(), this.offender, this.content);
    }
}
