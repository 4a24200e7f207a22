/*
 * Opens the application-wide debug menu on click, through a static SwApplication call, whatever
 * view was clicked.
 */
package com.garvinex.swords.activity;

import android.view.View;

import com.garvinex.swords.SwApplication;

class SwMap3DExitListener implements View.OnClickListener {
    final SwMap3D map;
    SwMap3DExitListener(SwMap3D map) { this.map = map; }
    @Override
    public void onClick(View view) {
        SwApplication.showDebugMenu();
    }
}
