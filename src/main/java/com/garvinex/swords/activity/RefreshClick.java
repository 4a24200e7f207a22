package com.garvinex.swords.activity;

import android.view.View;

/**
 * Click listener that refreshes the user list.
 */
class RefreshClick implements View.OnClickListener {
    /**
     * Enclosing instance
     */
    final SwMap3D map;

    /**
     * Standard constructor
     */
    RefreshClick(SwMap3D map) {
        this.map = map;
    }

    @Override
    public void onClick(View view) {
        // Each click starts a new refresh; repeated clicks are not merged.
        map.refreshUsers();
    }
}
