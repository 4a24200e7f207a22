package unnamed;

/**
 * Posts selection to the store event queue instead of calling the store directly.
 */
class ProductSelectedForwarder implements ProductSelectListener {
    final StoreScreen store;

    ProductSelectedForwarder(StoreScreen store) {
        this.store = store;
    }

    @Override
    public void onSelected(NamedModel namedModel) {
        store.storeEvents.sendEvent(StoreEvent.PRODUCT_SELECTED, 0, namedModel);
    }
}
