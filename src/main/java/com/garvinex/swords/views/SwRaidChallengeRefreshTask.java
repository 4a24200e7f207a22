package com.garvinex.swords.views;

import java.util.TimerTask;

/** Timer task that refreshes the raid challenge view */
class SwRaidChallengeRefreshTask extends TimerTask {
    /**
     * Runs on the timer thread, not the UI thread.
     */
    final SwRaidChallengeView raidView; // view to refresh

    SwRaidChallengeRefreshTask(SwRaidChallengeView raidView) {
        this.raidView = raidView;
    }

    @Override
    public void run() {
        // Called from the timer thread; scheduleRefresh posts the view work to the UI thread.
        raidView.scheduleRefresh();
    }
}
