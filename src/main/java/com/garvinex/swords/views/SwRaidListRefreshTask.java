package com.garvinex.swords.views;

import java.util.TimerTask;

/** Timer task that refreshes the raid list */
class SwRaidListRefreshTask extends TimerTask {
    /**
     * Runs on the timer thread.
     */
    final SwRaidListView listView;

    SwRaidListRefreshTask(SwRaidListView listView)
    {
        this.listView = listView;
    }

    @Override
    public void run() {
        // Refresh must move view work to the UI thread itself.
        listView.postRefresh();
    }
}
