package com.garvinex.swords.activity;

import com.garvinex.swords.SwApplication;


/**
 * Startup work for the map.
 */
class SwMap3DStartupRunnable implements Runnable {
    final SwMap3D map;
    SwMap3DStartupRunnable(SwMap3D map) { this.map = map; }
    @Override
    public void run() {
        SwApplication.initializeAll();
        // Set last, so the flag is only true after initialization has run.
        SwMap3D.startupComplete = true;
    }
}
