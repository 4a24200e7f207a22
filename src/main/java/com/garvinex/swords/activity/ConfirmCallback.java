/*
 * Dialog callback whose accept opens the app store from the map activity, while cancel takes no
 * action.
 */
package com.garvinex.swords.activity;

import com.garvinex.swords.views.DialogCallback;

import unnamed.ShareHelper;

class ConfirmCallback
    implements DialogCallback
{
  final SwMap3D map;

  ConfirmCallback(SwMap3D map2) {
    map = map2;
  }

  @Override
  public void accept() {
    // Ok
    ShareHelper.openAppStore(map);
  }

  @Override
  public void cancel() {
    // Cancel
  }
}
