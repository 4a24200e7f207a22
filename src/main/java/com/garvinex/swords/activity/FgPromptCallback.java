/*
 * Dialog callback for a foreground prompt: accepting grants foreground through the map and logs
 * it, and cancelling only logs the refusal.
 */
package com.garvinex.swords.activity;

import com.garvinex.swords.views.DialogCallback;

class FgPromptCallback
    implements DialogCallback
{
  final SwMap3D map;

  FgPromptCallback(SwMap3D map2) {
    map = map2;
  }

  @Override
  public void accept() {
    map.grantForeground();
    map.logMessage("maps/fg/ok");
  }

  @Override
  public void cancel() {
    // Cancel
    map.logMessage("maps/fg/notNow");
  }
}
