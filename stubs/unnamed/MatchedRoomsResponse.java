// Stand-in for the realtime lobby/room client SDK (not available here): the rooms matching a property search.
package unnamed;

public class MatchedRoomsResponse {
    private final byte type;
    private final RoomInfo[] rooms;

    MatchedRoomsResponse(byte type, RoomInfo[] rooms) {
        this.type = type;
        this.rooms = rooms;
    }

    public byte getType() {
        return type;
    }

    public RoomInfo[] getRoomIds() {
        return rooms;
    }
}
