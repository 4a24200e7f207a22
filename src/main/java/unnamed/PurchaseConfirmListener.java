/*
 * Purchase confirmation callback. Accepting completes the purchase with the product, bonus flag
 * and NetworkTime given at construction; cancelling ends the product's sale instead.
 */
package unnamed;

import com.garvinex.swords.views.DialogCallback;

class PurchaseConfirmListener implements DialogCallback {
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
    public void accept() {
        store.completePurchase(product, withBonus, callback);
    }
    @Override
    public void cancel() {
        product.endSale();
    }
}
