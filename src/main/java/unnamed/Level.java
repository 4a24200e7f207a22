/*
 * Ordered levels; isAtLeast compares ordinals, so MEDIUM.isAtLeast(LOW) is true.
 */
package unnamed;

enum Level {
    NONE,
    LOW,
    MEDIUM,
    HIGH;

    public boolean isAtLeast(Level level) {
        return this.ordinal() >= level.ordinal();
    }
}
