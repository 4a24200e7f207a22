/*
 * Runs on the UI thread after PollWorker posts it: it hands the polled room updates to the layout,
 * then hides the progress spinner.
 */
package com.garvinex.swords.views;

import android.view.View;

import java.util.Collection;

class ApplyUpdatesRunnable implements Runnable {

    final PollWorker outer;
    final Collection updates;

    ApplyUpdatesRunnable(PollWorker outer, Collection result) {
        this.outer = outer;
        this.updates = result;
    }

    @Override
    public void run() {
        outer.layout.applyRoomUpdates(updates);
        outer.layout.progressBar.setVisibility(View.GONE);
    }
}
