/*
 * Dialog callback that holds the store, the product and, through the gold flag, which currency
 * offer to open.
 */
package unnamed;

import com.garvinex.swords.views.DialogCallback;

/**
 * "Need more gold/silver" dialog: accepting opens the matching currency offer and keeps the product
 * to offer again after the currency is bought; cancel ends the product's sale.
 */
class NeedMoreListener implements DialogCallback {
    final StoreScreen store;
    final ProductEntry product;
    final boolean gold;

    NeedMoreListener(StoreScreen store, ProductEntry product, boolean gold) {
        this.store = store;
        this.product = product;
        this.gold = gold;
    }

    @Override
    public void accept() {
        // Set before the offer opens, so that after the currency is bought the store has this
        // product to offer again.
        store.followUpProduct = product;
        if (gold) {
            store.showGoldOffer();
        } else {
            store.showSilverOffer();
        }
    }

    @Override
    public void cancel() {
        product.endSale();
    }
}
