/*
 * Opens the store on a Store button click unless an overlay is visible. In that case the click
 * only logs a warning, so the store does not open over an overlay.
 */
package com.garvinex.swords.activity;

import android.view.View;

/**
 * Click the Swords Store button
 */
class StoreClick implements View.OnClickListener {
    /**
     * Enclosing instance
     */
    final SwMap3D map;

    /**
     * Standard constructor
     */
    StoreClick(SwMap3D map) {
        this.map = map;
    }

    @Override
    public void onClick(View view) {
        if (map.isOverlayVisible()) {
            map.log.warn("storeButton click with overlay visible");
            return;
        }
        map.openStore();
    }
}
