/*
 * Button handler that opens the map's inventory panel on every click, with no overlay check.
 */
package com.garvinex.swords.activity;

import android.view.View;

class SwMap3DInventoryButtonListener implements View.OnClickListener {
    final SwMap3D map;
    SwMap3DInventoryButtonListener(SwMap3D map) { this.map = map; }
    @Override
    public void onClick(View v) {
        map.openInventoryPanel();
    }
}
