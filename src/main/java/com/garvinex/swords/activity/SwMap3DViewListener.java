package com.garvinex.swords.activity;

import com.garvinex.swords.views.MapListener;

/**
 * Refreshes the map whenever the view is hidden; showing it does nothing.
 */
class SwMap3DViewListener implements MapListener {
    final SwMap3D map;
    SwMap3DViewListener(SwMap3D map) { this.map = map; }
    @Override public void onShow() { }
    @Override
    public void onHide() {
        map.refreshMap();
    }
}
