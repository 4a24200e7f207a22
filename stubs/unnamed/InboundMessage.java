// Stand-in for the realtime lobby/room client SDK (not available here): a received packet, status byte and payload.
package unnamed;

public class InboundMessage {
    private final byte status;
    private final byte[] payload;

    InboundMessage(byte status, byte[] payload) {
        this.status = status;
        this.payload = payload;
    }

    public byte getStatus() {
        return status;
    }

    public byte[] getPayload() {
        return payload;
    }
}
