/*
 * Room event codes; of maps an int to the constant at that ordinal, checked against the range.
 */
package unnamed;

enum RoomMessageWhat {
    JOIN_ROOM,
    ROOM_MESSAGE,
    LOST_CONNECTION,
    FAILED;

    static RoomMessageWhat of(int i) {
        MultiplayerClient.log.check(i >= 0 && i < values().length, "RoomMessageWhat out of range ", i);
        return values()[i];
    }
}
