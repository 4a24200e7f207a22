/*
 * Button handler that opens the map's store on every click, with no state checks.
 */
package com.garvinex.swords.activity;

import android.view.View;

class SwMap3DShopButtonListener implements View.OnClickListener {
    final SwMap3D map;
    SwMap3DShopButtonListener(SwMap3D map) { this.map = map; }
    @Override
    public void onClick(View v) {
        map.openStore();
    }
}
