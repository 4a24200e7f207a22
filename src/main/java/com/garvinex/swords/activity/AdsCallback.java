/*
 * Dialog callback for a map prompt: accepting moves on to an interstitial or end step, and
 * cancelling opens the store overlay on a medium silver product and logs that choice.
 */
package com.garvinex.swords.activity;

import com.garvinex.swords.views.DialogCallback;

import unnamed.ProductEntry;

class AdsCallback
    implements DialogCallback
{
  final SwMap3D map;

  AdsCallback(SwMap3D map2) {
    map = map2;
  }

  @Override
  public void accept() {
    map.showInterstitialOrEnd();
  }

  @Override
  public void cancel() {
    // Cancel was pressed.
    map.storeOverlay.setProduct(ProductEntry.getSilverMedium());
    map.showOverlay2(map.storeOverlay);
    map.logMessage("maps/store/turnOffAds");
  }
}
