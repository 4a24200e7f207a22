package unnamed;

import com.garvinex.swords.views.BuyCallback;

/**
 * Dialog callback; cancelling also aborts and clears the pending product so it is not bought
 * later.
 */
class ProductDialogListener implements BuyCallback {
    final StoreScreen store;
    ProductDialogListener(StoreScreen store) {
        this.store = store;
    }
    @Override
    public void onBuy(ProductEntry entry) {
        store.buyProduct(entry);
    }
    @Override
    public void cancel() {
        if (store.pendingProduct != null) {
            store.pendingProduct.cancelPurchase();
            store.pendingProduct = null;
        }
    }
}
