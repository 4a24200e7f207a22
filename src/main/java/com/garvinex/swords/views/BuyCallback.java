/*
 * Callback for a purchase prompt that reports either a chosen product or a cancellation.
 */
package com.garvinex.swords.views;

import unnamed.ProductEntry;

public interface BuyCallback {

    void onBuy(ProductEntry product);


    void cancel();
}
