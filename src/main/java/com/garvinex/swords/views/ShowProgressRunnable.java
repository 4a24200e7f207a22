/*
 * Shows the progress spinner on the UI thread; ApplyUpdatesRunnable hides it again once updates
 * arrive.
 */
package com.garvinex.swords.views;

import android.view.View;

class ShowProgressRunnable implements Runnable {

    final PollWorker outer;

    ShowProgressRunnable(PollWorker outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.layout.progressBar.setVisibility(View.VISIBLE);
    }
}
