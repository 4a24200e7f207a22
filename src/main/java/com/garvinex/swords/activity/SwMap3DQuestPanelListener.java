/*
 * Clicking the quest panel starts play by calling the map's onPlay handler.
 */
package com.garvinex.swords.activity;

import android.view.View;

class SwMap3DQuestPanelListener implements View.OnClickListener {
    final SwMap3D map;
    SwMap3DQuestPanelListener(SwMap3D map) { this.map = map; }
    @Override
    public void onClick(View v) {
        map.onPlay();
    }
}
