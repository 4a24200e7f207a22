/*
 * Forwards list selections to the store's bgHandler as a PRODUCT_SELECTED message carrying the
 * selected model and arg1 0.
 */
package unnamed;

class ProductSelectedForwarder implements ProductSelectListener {
    final StoreScreen store;

    ProductSelectedForwarder(StoreScreen store) {
        this.store = store;
    }

    @Override
    public void onItemSelected(NamedModel namedModel) {
        store.bgHandler.send(StoreEvent.PRODUCT_SELECTED.ordinal(), 0, namedModel);
    }
}
