package com.garvinex.swords.activity;

import android.view.View;

/**
 * Click on the Play button
 */
class PlayClick implements View.OnClickListener {
    /**
     * Enclosing instance
     */
    final SwMap3D map;

    /**
     * Standard constructor
     * @param map map
     */
    PlayClick(SwMap3D map) {
        this.map = map;
    }

    @Override
    public void onClick(View view) {
        // No overlay check is made here, unlike the Settings and Store buttons.
        map.onPlay();
    }
}
