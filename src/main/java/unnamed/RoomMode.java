/*
 * Room modes with an int code and a string value. fromValue looks a mode up by its string and
 * throws for an unknown value, including null.
 */
package unnamed;

public enum RoomMode {
    RAID(1, "raid"),
    CAMPAIGN(2, "campaign"),
    CHALLENGE(3, "challenge");

    public final int code;
    public final String value;

    RoomMode(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public static RoomMode fromValue(String v) {
        for (RoomMode rm : RoomMode.values()) {
            if (rm.value.equals(v)) {
                return rm;
            }
        }
        throw new IllegalArgumentException("Unknown value " + v);
    }
}
