/*
 * Timer task that calls the layout's postRefresh on each run, from the timer's background thread.
 */
package com.garvinex.swords.views;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {

    final SwMultiroomCastleLayout layout;

    RefreshTimerTask(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.postRefresh();
    }
}
