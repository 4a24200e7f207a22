/*
 * When a room's quest is selected, logs a trace with the quest and starts combat on the map for
 * it, passing false as the second flag.
 */
package com.garvinex.swords.activity;

import com.garvinex.swords.views.SwRoomSelectListener;

import unnamed.Quest;

class SwMap3DLaunchCombatListener implements SwRoomSelectListener {
    final SwMap3D map;
    SwMap3DLaunchCombatListener(SwMap3D map) { this.map = map; }
    @Override
    public void onSelect(Quest quest) {
        map.log.trace(quest, "launchCombat with null quest");
        map.launchCombat(quest, false);
    }
}
