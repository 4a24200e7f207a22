/*
 * Holds nothing but the rune set, fixed once in the constructor.
 */
package unnamed;

/** A raid boss kind, known by its rune; OpponentFactory gives a boss the rune of a random one. */
final class Raider {
    final ElementSet rune;

    Raider(ElementSet rune) {
        this.rune = rune;
    }
}
