/*
 * Runnable that calls refresh on its raid challenge view; whoever posts it picks the thread it
 * runs on.
 */
package com.garvinex.swords.views;

class SwRaidChallengeUpdateRunnable implements Runnable {
    final SwRaidChallengeView raidView;

    SwRaidChallengeUpdateRunnable(SwRaidChallengeView raidView) {
        this.raidView = raidView;
    }

    /** Updates the raid challenge view. */
    public void run() {
        raidView.refresh();
    }
}
