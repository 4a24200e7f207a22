/*
 * Runnable that loads the asset zip, logs a snapshot and refreshes the map's overlays, clearing
 * the map's initThreadStarted flag as its last step.
 */
package com.garvinex.swords.activity;

class MapRefreshTask
    implements Runnable
{
  final SwMap3D map;

  MapRefreshTask(SwMap3D map2) {
    map = map2;
  }

  @Override
  public void run() {
    map.log.d("m3d07");
    map.loadAssetZip();
    SwMap3D.logSnapshot( map.log ) ;
    map.refreshOverlays();
    map.initThreadStarted = false;
  }
}
