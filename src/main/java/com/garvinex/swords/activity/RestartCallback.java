package com.garvinex.swords.activity;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.DialogCallback;

import unnamed.ShareHelper;

class RestartCallback
    implements DialogCallback
{
  final SwMap3D map;

  RestartCallback(SwMap3D map2) {
    map = map2;
  }

  @Override
  public void accept() {
    // Ok
    // Load the app store.
    ShareHelper.openAppStore(map);
    // Ensure that the app store has time to load before the app exits itself.
    new Thread(new DelayedExitTask(this)).start();
  }

  @Override
  public void cancel() {
    // Cancel
    // Just exit the app.
    SwApplication.exitApp();
  }
}
