package unnamed;

/**
 * When a clip ends, ENTER and ADVANCE move to COMBAT and EXIT moves to FINISHED.
 */
public enum RoomState {
    /**
     * not ready yet
     */
    NOT_READY,
    /**
     * stage is setup
     */
    PREPARED,
    /**
     * motion is being played for moving the player into battle
     */
    ENTER,
    /**
     * motion is being played for moving the player around during battle
     */
    ADVANCE,
    /**
     * actual combat mode
     */
    COMBAT,
    /**
     * motion is being played to move player out of room
     */
    EXIT,
    /**
     * room is done
     */
    FINISHED,
}
