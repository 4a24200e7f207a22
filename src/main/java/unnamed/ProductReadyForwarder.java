/*
 * Forwards item callbacks to the store's bgHandler, as PRODUCT_READY carrying the model or
 * PRODUCT_NOT_READY carrying null, each with arg1 0.
 */
package unnamed;

class ProductReadyForwarder implements ItemReadyListener {
    final StoreScreen store;

    ProductReadyForwarder(StoreScreen store) {
        this.store = store;
    }

    @Override
    public void onItemReady(NamedModel namedModel) {
        store.bgHandler.send(StoreEvent.PRODUCT_READY.ordinal(), 0, namedModel);
    }

    @Override
    public void onItemCleared() {
        store.bgHandler.send(StoreEvent.PRODUCT_NOT_READY.ordinal(), 0, null);
    }
}
