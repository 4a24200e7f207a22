/*
 * Runnable for one map tick that fetches network time and the castle set and passes both to
 * updateCastles, even when either is null.
 */
package com.garvinex.swords.activity;

import unnamed.Castle;
import unnamed.CastleSet;
import unnamed.NetworkTime;
import unnamed.NtpClock;

class MapUpdateTask
    implements Runnable
{
  final SwMap3D map;

  MapUpdateTask(SwMap3D map2) {
    map = map2;
  }

  @Override
  public void run() {
    NetworkTime date = NtpClock.getNetworkTime();
    CastleSet server = map.getMapData();
    SwMap3D.updateCastles(map, server, date);
    // Without network time, the hover state, castle frame time and raid badge keep their previous
    // values; the badge shows the count of joinable raids at that time.
    if (date != null) {
      if (server != null) {
        for (Castle c : server.getCastles()) {
          c.setHovered(c.isSolvedAt(date));
        }
      }
      map.castleFrame.updateTime(date);

      // Update the active raid count.
      int nActive = map.raidListView.countJoinable(date, true);
      map.raidButton.setNOverlay(nActive);
    }
  }
}
