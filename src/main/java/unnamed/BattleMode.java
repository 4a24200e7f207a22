/*
 * Battle modes; fromString maps a name to a mode, ignoring case.
 */
package unnamed;

public enum BattleMode {
    INTRO,
    NORMAL,
    RUSH,
    BOSS;

    public static BattleMode fromString(String mode) {
        for (BattleMode battleMode : values()) { // case insensitive match
            if (battleMode.name().equalsIgnoreCase(mode)) {
                return battleMode;
            }
        }
        // Unmatched or null input gives null, not an exception.
        return null;
    }
}
