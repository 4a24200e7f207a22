/*
 * Timer task that posts the map's refreshTask to the UI thread on each tick, because Timer runs it
 * on a background thread.
 */
package com.garvinex.swords.activity;

import java.util.TimerTask;

class UiTimerTask
    extends TimerTask
{
  final SwMap3D map;

  UiTimerTask(SwMap3D map2) {
    map = map2;
  }

  @Override
  public void run() {
    map.runOnUiThread(map.refreshTask);
  }
}
