/*
 * Each constant packs seven numbers in constructor order; fromId maps a stored server code back to
 * a constant by linear search.
 */
package unnamed;

/**
 * Raid difficulty. code is the value the server keeps in SwServerRaid.difficulty (value is the
 * same number); the other fields scale the raid: the player level cap, the drop levels, the
 * hits needed for the teamwork drop, the semi-boss chance and the opponent version range.
 * Not the gesture level (that is Difficulty2).
 */
public enum Difficulty {
    /**
     * Columns: code, baseMaxLevel, dropBase, teamworkThreshold, unusedFactor, baseTier, maxTier;
     * HARD is code 3, level cap 60, drop base 2.0, 8 hits, 0.2, tiers 4 to 6.
     */
    EASY(1, 20, 1.0f, 3, 0.0f, 1, 3),
    NORMAL(2, 40, 1.5f, 5, 0.1f, 2, 5),
    HARD(3, 60, 2.0f, 8, 0.2f, 4, 6),
    INSANE(4, 80, 2.5f, 12, 0.3f, 5, 7);

    public final int code;
    public final int value;
    public final int baseMaxLevel;
    public final float dropBase;
    public final int teamworkThreshold;
    public final float unusedFactor;
    public final int baseTier;
    public final int maxTier;

    private Difficulty(int code, int baseMaxLevel, float dropBase,
                       int teamworkThreshold, float unusedFactor, int baseTier, int maxTier) {
        this.code = code;
        // value always equals code.
        this.value = code;
        this.baseMaxLevel = baseMaxLevel;
        this.dropBase = dropBase;
        this.teamworkThreshold = teamworkThreshold;
        this.unusedFactor = unusedFactor;
        this.baseTier = baseTier;
        this.maxTier = maxTier;
    }

    /** The difficulty with the given server code, or null. */
    public static Difficulty fromId(int code) {
        for (Difficulty d : values()) {
            if (d.code == code) {
                return d;
            }
        }
        // Unknown codes, including 0, give null, so callers must check before use.
        return null;
    }
}
