/*
 * Asks for a status by type, sent as a single type-code byte inside a versioned frame after the
 * parent's fields.
 */
package unnamed;

public class RequestStatusMessage extends Message2 {
    private final short version;

    private final RequestStatusType requestedStatus;

    protected RequestStatusMessage(RequestStatusType requestedStatus, String matchId) {
        super(MessageType.REQUEST_STATUS, matchId);
        version = 1;
        this.requestedStatus = requestedStatus;
    }

    protected RequestStatusMessage(byte[] body) {
        super(MessageType.REQUEST_STATUS, body);
        FrameHeader header = reader.readFrame();
        version = header.version;
        //v1
        this.requestedStatus = RequestStatusType.fromCode(reader.readByte());
        if(header.version >= 2) {
            // no fields beyond version 1
        }
        reader.seekToFrameEnd(header);
    }

    @Override
    protected void writeBody(ByteWriter writer) {
        super.writeBody(writer);
        FrameHeader header = writer.beginFrame(version);

        // Writes the same one-byte code that the byte constructor maps back with fromCode.
        writer.writeByte(requestedStatus.code);
        writer.patchLength(header);
    }

    @Override
    public String toString() {
        return StringUtil.format("RTRequestStatus %s %s", super.toString(), this.requestedStatus.name());
    }
}
