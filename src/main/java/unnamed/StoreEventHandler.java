/*
 * Handler that turns each StoreEvent message into the matching StoreScreen call.
 */
package unnamed;

class StoreEventHandler extends MessageHandler2 {
    final StoreScreen store;
    StoreEventHandler(StoreScreen store, String s) {
        super(s);
        this.store = store;
    }
    @Override
    public void onMessage(int what, int arg1, Object obj) {
        // what must be a StoreEvent ordinal, and obj must be a ProductEntry for the product events
        // and an ItemIds for WEAPON_READY, or the cast throws ClassCastException.
        switch (StoreEvent.fromOrdinal(what)) {
            case PRODUCT_READY:
                store.showProduct((ProductEntry) obj);
                break;
            case PRODUCT_NOT_READY:
                store.clearSelection();
                break;
            case PRODUCT_SELECTED:
                store.onProductClicked((ProductEntry) obj);
                break;
            case WEAPON_READY:
                store.showSword((ItemIds) obj);
                break;
            case WEAPON_NOT_READY:
                store.clearSword();
                break;
            // An event without a case here is logged and dropped.
            default:
                StoreScreen.log.wtf("TODO ", what);
                break;
        }
    }
}
