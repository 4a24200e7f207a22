package com.garvinex.swords.activity;

import com.garvinex.swords.views.DialogCallback;

import unnamed.ProductEntry;

class TurnOffAdsCancelCallback
    implements DialogCallback
{
  final SwMap3D map;

  TurnOffAdsCancelCallback(SwMap3D map2) {
    map = map2;
  }

  @Override
  public void accept() {
    // Ok was pressed, but we aren't handling it here.
  }

  /**
   * Cancel opens the store overlay on the medium silver product and logs the choice as turnOffAds.
   */
  @Override
  public void cancel() {
    // Cancel was pressed.
    map.log.d("mm08");
    map.storeOverlay.setProduct(ProductEntry.getSilverMedium());
    map.showOverlay2(map.storeOverlay);
    map.logMessage("maps/store/turnOffAds");
  }
}
