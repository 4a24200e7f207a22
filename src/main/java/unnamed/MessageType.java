/*
 * Identifies each kind of chat message by a positive short code, which is written into the first
 * two bytes of an encoded ChatMessage.
 */
package unnamed;

public enum MessageType {
    LOG(1),
    /** Indicates the user is complaining about offensive content. */
    COMPLAIN_OFFENSIVE_CONTENT(2),
    /** Indicates the user is sending an attack. */
    ATTACK(3),
    ANNOUNCE_ROOM(4),
    BATTLE_STATUS(5),
    REQUEST_STATUS(6),
    RAID_INFO(7),
    ;

    /**
     * Linear scan over the constants; it returns null for an unknown code, which
     * ChatMessage.decode turns into an error.
     */
    public static MessageType fromCode(short value) {
        for (MessageType messageType : values()) {
            if (messageType.code == value) { 
                return messageType;
            }
        }
        return null;
    }

    final short code;

    MessageType(int value) {
        // Codes must lie between 1 and Short.MAX_VALUE so the narrowing cast below keeps the
        // value.
        ChatMessage.log.check(value > 0 && value <= Short.MAX_VALUE, "iCode out of range ", Integer.valueOf(value));
        code = (short) value;
    }
}
