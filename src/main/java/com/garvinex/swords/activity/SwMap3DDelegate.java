/*
 * Adapts raid-list row events to the map: a clicked row shows that raid quest, and the list's
 * action callback refreshes the raid list.
 */
package com.garvinex.swords.activity;

import com.garvinex.swords.views.SwRaidRowListener;

import unnamed.RaidQuest;

class SwMap3DDelegate implements SwRaidRowListener {
    final SwMap3D map;
    SwMap3DDelegate(SwMap3D map) { this.map = map; }
    @Override public void onRowClicked(final RaidQuest quest) {
        map.showRaid(quest);
    }
    @Override public void onAction() {
        map.refreshRaidList();
    }
}
