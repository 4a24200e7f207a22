// Stand-in for the realtime lobby/room client SDK (not available here): a room's fixed data.
package unnamed;

public class RoomInfo {
    private final String id;
    private final String name;
    private final String owner;
    private final int maxUsers;

    RoomInfo(String id, String name, String owner, int maxUsers) {
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.maxUsers = maxUsers;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    @Override
    public String toString() {
        return "room " + id;
    }
}
