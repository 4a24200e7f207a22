/*
 * Opens settings when the Settings button is clicked, but only while no overlay is visible.
 * Otherwise the click is logged as a warning and ignored.
 */
package com.garvinex.swords.activity;

import android.view.View;

/**
 * Click on the Settings button
 */
class SettingsClick implements View.OnClickListener {
    /**
     * Enclosing instance
     */
    final SwMap3D map;

    /**
     * Standard constructor
     */
    SettingsClick(SwMap3D map) {
        this.map = map;
    }

    @Override
    public void onClick(View view) {
        if (map.isOverlayVisible()) {
            map.log.warn("settingsButton click with overlay visible");
            return;
        }
        map.openSettings();
    }
}
