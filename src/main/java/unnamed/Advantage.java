package unnamed;

/**
 * An ordering. A value can be either weaker, neutral or stronger.
 */
public enum Advantage {
    Weak,
    Neutral,
    /**
     * Declared from weakest to strongest, so ordinal() follows the ordering.
     */
    Strong
}
