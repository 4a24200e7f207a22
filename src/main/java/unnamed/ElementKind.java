/*
 * Declares three element kinds: lightning, bubbles and frost.
 */
package unnamed;

enum ElementKind {
    LIGHTNING,
    BUBBLES,
    FROST
}
