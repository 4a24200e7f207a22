/*
 * Panel choices; CLOSED comes first, so its ordinal is 0.
 */
package unnamed;

enum PanelType {
    CLOSED,
    WEAPONS,
    POTIONS,
    GEMS
}
