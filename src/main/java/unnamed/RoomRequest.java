/*
 * Describes a pending lobby, create or join request, carrying create details or a room id that
 * must match the type. It also holds a flag recording a too-many-players error.
 */
package unnamed;

public class RoomRequest {
    private boolean errorTooManyPlayers = false;

    public final RoomRequestType type;

    // Not null when type is CREATE_ROOM
    public final CreateRoomInfo createInfo;

    // Not null when type is JOIN_ROOM
    public final String joinId;

    public RoomRequest(RoomRequestType type, CreateRoomInfo createInfo, String joinId) {
        // Create info is present exactly when the type is CREATE_ROOM, and a join id exactly when
        // it is JOIN_ROOM, so a JOIN_LOBBY request has neither.
        MultiplayerClient.log.check((type == RoomRequestType.CREATE_ROOM) == (createInfo != null), "? ", type, " with crp ", createInfo);
        MultiplayerClient.log.check((type == RoomRequestType.JOIN_ROOM) == (joinId != null), "? ", type, " with jrid ", joinId);
        this.type = type;
        this.createInfo = createInfo;
        this.joinId = joinId;
    }

    protected void setErrorTooManyPlayers() {
        // The flag is meant to be set once; setting it a second time fails this check.
        MultiplayerClient.log.checkFalse(this.errorTooManyPlayers, "setErrorTooManyPlayers already set");
        this.errorTooManyPlayers = true;
    }

    public boolean isErrorTooManyPlayers() { return this.errorTooManyPlayers; }

    @Override
    public String toString() {
        String s = type.toString();

        if(createInfo != null) {
            s += " createInfo " + createInfo;
        }

        if(joinId != null) {
            s += " joinId " + joinId;
        }

        return s;
    }
}
