/*
 * Lobby event codes sent as ints; of checks the range and returns the constant at that ordinal.
 */
package unnamed;

enum LobbyMessageWhat {
    JOIN_LOBBY,
    JOIN_LOBBY_ROOMS_LOADED,
    LEFT_LOBBY,
    LOBBY_MESSAGE,
    ROOM_LIST_UPDATE,
    ROOM_ADDED_OR_UPDATED,
    ROOM_DESTROYED,
    LOST_CONNECTION,
    FAILED;

    static LobbyMessageWhat of(int i) {
        MultiplayerClient.log.check(i >= 0 && i < values().length, "LobbyMessageWhat out of range ", i);
        return values()[i];
    }
}
