package com.garvinex.swords.activity;

import android.view.View;
import android.widget.Toast;

import com.garvinex.swords.R;

/**
 * Display success to the user
 */
class ScreenNameSuccess implements Runnable {
    /**
     * Enclosing instance
     */
    final ScreenNameCallback outer;

    /**
     * Standard constructor
     *
     * @param outer outer object
     */
    ScreenNameSuccess(ScreenNameCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.map.busyIndicator.setVisibility(View.INVISIBLE);
        // The input is reset only on success; on rejection it is marked instead.
        outer.map.screenNameView.hideEditor();

        // The toast uses the map as its Context and is shown on the UI thread.
        Toast.makeText(outer.map, R.string.multiplayer_update_success, Toast.LENGTH_SHORT).show();
    }
}
