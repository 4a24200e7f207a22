/*
 * Button handler that opens the map's profile panel on every click, with no state checks.
 */
package com.garvinex.swords.activity;

import android.view.View;

class SwMap3DProfileButtonListener implements View.OnClickListener {
    final SwMap3D map;
    SwMap3DProfileButtonListener(SwMap3D map) { this.map = map; }
    @Override
    public void onClick(View v) {
        map.openProfilePanel();
    }
}
