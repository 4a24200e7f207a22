// Stand-in for the realtime lobby/room client SDK (not available here): a room with its current properties and users.
package unnamed;

import java.util.HashMap;

public class LiveRoomInfoResponse extends RoomResponse {
    private final HashMap<String, Object> properties;
    private final String[] users;

    LiveRoomInfoResponse(byte type, RoomInfo room, HashMap<String, Object> properties, String[] users) {
        super(type, room);
        this.properties = properties;
        this.users = users;
    }

    public HashMap<String, Object> getProperties() {
        return properties;
    }

    /** The names of the users joined to the room. */
    public String[] getUpdate() {
        return users;
    }
}
