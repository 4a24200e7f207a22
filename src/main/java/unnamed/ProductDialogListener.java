package unnamed;

import com.garvinex.swords.views.BuyCallback;

/**
 * Dialog callback; cancelling also ends the sale of the follow-up product and clears it so it is
 * not offered later.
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
        if (store.followUpProduct != null) {
            store.followUpProduct.endSale();
            store.followUpProduct = null;
        }
    }
}
