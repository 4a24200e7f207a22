// Stand-in for the realtime lobby/room client SDK (not available here): binary data sent to a room.
package unnamed;

public class PeersUpdate {
    private final byte[] data;

    PeersUpdate(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
