/*
 * Confirm listener for a product. Confirming records the product as the store's pending product
 * and moves the view to the primary or alternate product, chosen by preferFirst; cancelling
 * cancels that product's purchase.
 */
package unnamed;

import com.garvinex.swords.views.ConfirmListener;

class PreferFirstConfirmListener implements ConfirmListener {
    final StoreScreen store;
    final ProductEntry product;
    final boolean preferFirst;

    PreferFirstConfirmListener(StoreScreen store, ProductEntry product, boolean preferFirst) {
        this.store = store;
        this.product = product;
        this.preferFirst = preferFirst;
    }

    @Override
    public void onConfirm() {
        store.pendingProduct = product;
        ProductEntry toBuy = preferFirst ? store.getPrimaryProduct() : store.getAlternateProduct();
        // An open detail view is switched to the chosen product; otherwise the product list
        // selects it.
        if (store.isDetailShown()) {
            store.showProductDetail(toBuy);
        } else {
            store.productList.selectProduct(toBuy);
        }
    }

    @Override
    public void cancel() {
        product.cancelPurchase();
    }
}
