/*
 * Forwards a refresh request to the map's own refresher object and adds no logic of its own.
 */
package com.garvinex.swords.activity;

import com.garvinex.swords.views.RefreshListener;

class SwMap3DRefreshListener implements RefreshListener {
    final SwMap3D map;
    SwMap3DRefreshListener(SwMap3D map) { this.map = map; }
    @Override public void onRefresh() { map.refresher.onRefresh(); }
}
