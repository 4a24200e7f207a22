package com.garvinex.swords.activity;

import com.garvinex.swords.views.DialogCallback;

import unnamed.ShareHelper;

/**
 * Dialog callback for the rate-game prompt: accept opens the store and logs it, and cancel logs
 * the refusal and then checks notices.
 */
class RateGameCallback
    implements DialogCallback
{
  final SwMap3D map;

  RateGameCallback(SwMap3D map2) {
    map = map2;
  }

  @Override
  public void accept() {
    // Ok
    ShareHelper.openAppStore(map);
    map.logMessage("maps/rateGame/ok");
  }

  @Override
  public void cancel() {
    // Cancel
    map.logMessage("maps/rateGame/notNow");
    map.checkNotices();
  }
}
