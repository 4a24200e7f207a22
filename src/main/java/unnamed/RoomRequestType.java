/*
 * Kinds of room request: join the lobby, create a room, or join one.
 */
package unnamed;

public enum RoomRequestType {
    JOIN_LOBBY,
    CREATE_ROOM,
    JOIN_ROOM
}
