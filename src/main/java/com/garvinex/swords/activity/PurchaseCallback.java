package com.garvinex.swords.activity;

import com.garvinex.swords.views.DialogCallback;

import unnamed.ProductEntry;

/**
 * Dialog callback whose accept opens the store overlay on the default silver product.
 */
class PurchaseCallback
    implements DialogCallback
{
  final SwMap3D map;

  PurchaseCallback(SwMap3D map2) {
    map = map2;
  }

  @Override
  public void accept() {
    // Ok was pressed.
    map.storeOverlay.setProduct(ProductEntry.getSilverDefault());
    // The product and the billing-check flag are both set before the overlay is shown.
    map.storeOverlay.markIabCheckNeeded();
    map.showOverlay2(map.storeOverlay);
  }

  @Override
  public void cancel() {
    // Cancel was pressed.
  }
}
