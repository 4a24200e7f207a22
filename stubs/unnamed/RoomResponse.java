// Stand-in for the realtime lobby/room client SDK (not available here): the result of a room request.
package unnamed;

public class RoomResponse {
    private final byte type;
    private final RoomInfo room;

    RoomResponse(byte type, RoomInfo room) {
        this.type = type;
        this.room = room;
    }

    /** 0 success, 2 no such room, 4 bad request (e.g. room full), 5 not connected. */
    public byte getType() {
        return type;
    }

    public byte getResultCode() {
        return type;
    }

    public RoomInfo getRoom() {
        return room;
    }
}
