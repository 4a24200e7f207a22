/*
 * Store events that can be looked up by ordinal.
 */
package unnamed;

enum StoreEvent {
  PRODUCT_SELECTED, PRODUCT_READY, PRODUCT_NOT_READY, WEAPON_READY, WEAPON_NOT_READY;


  public static StoreEvent fromOrdinal(int ordinal) {
    // Ordinals outside 0..4 throw ArrayIndexOutOfBoundsException; for example, 2 gives
    // PRODUCT_NOT_READY.
    return values()[ordinal];
  }
}
