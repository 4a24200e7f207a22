/*
 * Dialog callback for a store transaction. Accepting does nothing. Cancelling resets the product
 * state to NONE and passes it to updateProduct.
 */
package com.garvinex.swords.activity;

import com.garvinex.swords.views.DialogCallback;

import unnamed.ProductEntry;

/**
 * Cancel a Swords store transaction.
 */
class CancelPurchaseAction implements DialogCallback {
    /**
     * Enclosing instance
     */
    final SwMap3D map;

    CancelPurchaseAction(SwMap3D map) {
        this.map = map;
    }

    @Override
    public void accept() {
    }

    @Override
    public void cancel() {
        map.productState.set(ProductEntry.NONE);
        map.updateProduct(map.productState);
    }
}
