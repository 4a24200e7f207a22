package unnamed;

import com.garvinex.swords.views.ConfirmListener;

/**
 * Confirming runs the purchase with the chosen bonus and callback; cancel aborts the product.
 */
class PurchaseConfirmListener implements ConfirmListener {
    final StoreScreen store;
    final ProductEntry product;
    final boolean withBonus;
    final NetworkTime callback;
    PurchaseConfirmListener(StoreScreen store, ProductEntry product, boolean withBonus, NetworkTime callback) {
        this.store = store;
        this.product = product;
        this.withBonus = withBonus;
        this.callback = callback;
    }
    @Override
    public void onConfirm() {
        store.confirmPurchase(product, withBonus, callback);
    }
    @Override
    public void cancel() {
        product.cancelPurchase();
    }
}
