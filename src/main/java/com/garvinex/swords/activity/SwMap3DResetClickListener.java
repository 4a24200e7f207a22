/*
 * Resets the global game data first and then resets the map, so the map reset runs after the
 * shared data is cleared.
 */
package com.garvinex.swords.activity;

import android.view.View;

import unnamed.GameData;

class SwMap3DResetClickListener implements View.OnClickListener {
    final SwMap3D map;
    SwMap3DResetClickListener(SwMap3D map) { this.map = map; }
    @Override
    public void onClick(View v) {
        GameData.instance.reset();
        map.resetMap();
    }
}
