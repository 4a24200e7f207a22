/*
 * Named message handler that rebuilds a 64-bit task id from the message and rc, reports an action
 * when the extra is a two-string array, and always reloads the map's saved state.
 */
package com.garvinex.swords.activity;

import unnamed.ActionReporter;
import unnamed.MessageHandler2;

class NamedMapTask
    extends MessageHandler2
{
  NamedMapTask(SwMap3D map2, String name2) {
    super(name2);
    map = map2;
  }

  final SwMap3D map;

  @Override
  public void onMessage(int message, int rc, Object extra) {
    // Low 32 bits from message, high 32 bits from rc.
    long taskId = (message & 0x00000000FFFFFFFFL)
        | ((long) rc << 32);
    if (extra instanceof String[]) {
      String[] array = (String[]) extra;
      if (array.length == 2) {
        // Masking message keeps its sign from spreading into the high half: message -1 with rc 1
        // gives 0x1FFFFFFFF.
        ActionReporter.reportAction(taskId, (String) array[0], (String) array[1]);
      }
    }
    if (extra == null) {
      map.log.d("h11 null?");
    }
    map.loadSavedState();
  }
}
