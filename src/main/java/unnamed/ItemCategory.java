/*
 * Seven item categories; ordinals follow declaration order, with POTION at 0.
 */
package unnamed;

public enum ItemCategory {
    POTION,
    UPGRADE,
    SWORD,
    GUIDE,
    GEM,
    CURRENCY,
    GAME
}
