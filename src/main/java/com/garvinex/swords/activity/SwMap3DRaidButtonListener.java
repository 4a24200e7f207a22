/*
 * Button handler that opens the map's raid panel on every click, with no state checks.
 */
package com.garvinex.swords.activity;

import android.view.View;

class SwMap3DRaidButtonListener implements View.OnClickListener {
    final SwMap3D map;
    SwMap3DRaidButtonListener(SwMap3D map) { this.map = map; }
    @Override
    public void onClick(View v) {
        map.openRaidPanel();
    }
}
