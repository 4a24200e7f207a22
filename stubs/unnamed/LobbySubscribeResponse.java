// Stand-in for the realtime lobby/room client SDK (not available here): the result of a lobby request.
package unnamed;

public class LobbySubscribeResponse {
    private final byte type;

    LobbySubscribeResponse(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
