package unnamed;

/**
 * Posts product readiness changes to the store event queue; not-ready carries no object.
 */
class ProductReadyForwarder implements ItemReadyListener {
    final StoreScreen store;

    ProductReadyForwarder(StoreScreen store) {
        this.store = store;
    }

    @Override
    public void onReady(NamedModel namedModel) {
        store.storeEvents.sendEvent(StoreEvent.PRODUCT_READY, 0, namedModel);
    }

    @Override
    public void onNotReady() {
        store.storeEvents.sendEvent(StoreEvent.PRODUCT_NOT_READY, 0, null);
    }
}
