/*
 * Button handler that opens the map's settings screen on every click, with no state checks.
 */
package com.garvinex.swords.activity;

import android.view.View;

class SwMap3DSettingsButtonListener implements View.OnClickListener {
    final SwMap3D map;
    SwMap3DSettingsButtonListener(SwMap3D map) { this.map = map; }
    @Override
    public void onClick(View v) {
        map.openSettings();
    }
}
