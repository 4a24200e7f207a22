/*
 * Each constant carries an icon index and an ARGB color. The win cycle lives only in getStronger's
 * switch, and the rest derives from it: getWeaker searches it backwards, beats and isBeatenBy test
 * it, and getNeutralArray filters the playable aspects through both.
 */
package unnamed;

/**
 * The rock-paper-scissors type of a weapon or opponent. rpsType is the index of the icon in
 * SwRpsView and the value written in items.csv; bit is the position in ElementSet.toBitmask.
 * The five playable aspects form one cycle: each beats the one before it (FLAME beats WIND,
 * RIVER beats FLAME, STONE beats RIVER, SPIRIT beats STONE, WIND beats SPIRIT); NEUTRAL beats
 * nothing and nothing beats it.
 */
public enum Aspect {
    NEUTRAL(0, 0xffc0c0c0),
    WIND(1, 0xff99ee66),
    FLAME(2, 0xffff7722),
    RIVER(3, 0xff3399ff),
    STONE(4, 0xff44cc44),
    SPIRIT(5, 0xffbb66ff);

    public final int rpsType;
    public final int bit;
    private final int color;

    private Aspect(int rpsType, int color) {
        this.rpsType = rpsType;
        // bit always equals rpsType, so NEUTRAL takes bit 0.
        this.bit = rpsType;
        this.color = color;
    }

    /** Aspect with the given rpsType; any other index throws. */
    public static Aspect fromIndex(int index) {
        for (Aspect a : values()) {
            if (a.rpsType == index) {
                return a;
            }
        }
        throw new IllegalArgumentException("Aspect index " + index);
    }

    /** All aspects but NEUTRAL. */
    public static Aspect[] getPlayableValues() {
        // A new array on each call, so callers may change it.
        return new Aspect[] { WIND, FLAME, RIVER, STONE, SPIRIT };
    }

    /** The aspect this one is stronger than, i.e. the one it beats. */
    public Aspect getStronger() {
        switch (this) {
            case FLAME: return WIND;
            case RIVER: return FLAME;
            case STONE: return RIVER;
            case SPIRIT: return STONE;
            case WIND: return SPIRIT;
            // NEUTRAL maps to itself.
            default: return NEUTRAL;
        }
    }

    /** The aspect this one is weaker than, i.e. the one that beats it. */
    public Aspect getWeaker() {
        // Scans for the playable aspect whose getStronger is this one: FLAME yields RIVER; NEUTRAL
        // finds none and yields NEUTRAL.
        for (Aspect a : getPlayableValues()) {
            if (a.getStronger() == this) {
                return a;
            }
        }
        return NEUTRAL;
    }

    public Aspect getBeats() {
        return getStronger();
    }

    public boolean beats(Aspect other) {
        // Without the NEUTRAL check, NEUTRAL.getStronger() being NEUTRAL would make NEUTRAL beat
        // itself.
        return this != NEUTRAL && getStronger() == other;
    }

    public boolean isBeatenBy(Aspect other) {
        // A null other beats nothing.
        return other != null && other.beats(this);
    }

    /** The three playable aspects neither stronger nor weaker than this one, itself included. */
    public Aspect[] getNeutralArray() {
        Aspect[] result = new Aspect[3];
        int n = 0;
        for (Aspect a : getPlayableValues()) {
            // For FLAME, WIND (beaten) and RIVER (beating) drop out, leaving FLAME, STONE, SPIRIT;
            // for NEUTRAL all five pass and the n check keeps only WIND, FLAME, RIVER.
            if (!beats(a) && !isBeatenBy(a) && n < result.length) {
                result[n++] = a;
            }
        }
        return result;
    }

    /** The aspects that meet this one on even terms, as a set. */
    public ElementSet getSuperior() {
        return ElementSet.of(getNeutralArray());
    }

    public int getColor() {
        return color;
    }
}
