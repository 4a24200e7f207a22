/*
 * Runnable that prunes raids past their grace period from the list, updates the timers on visible
 * rows, and then enables or dims the create button.
 */
package com.garvinex.swords.views;

import unnamed.NetworkTime;
import unnamed.RaidQuest;

class SwRaidListRefreshRunnable implements Runnable {
    final SwRaidListView listView;
    final NetworkTime lobbyState;

    SwRaidListRefreshRunnable(SwRaidListView listView, NetworkTime lobbyState) {
        this.listView = listView;
        this.lobbyState = lobbyState;
    }

    @Override
    public void run() {
        int count = listView.adapter.getCount();
        for (int index=0; index < count; index++) {
            RaidQuest raid = (RaidQuest)listView.adapter.getItem(index);
            // A raid is removed when its remaining time plus grace is below zero; for example,
            // -5000 ms remaining with 3000 ms grace gives -2000, so it goes.
            if (raid.getMillisRemaining(lobbyState) + listView.getGraceMillis(raid.isFinished()) < 0) {
                boolean removed = listView.removeRaid(raid);
                SwRaidListView.log.checkWarn(removed,"remove failed? ",raid);
                // Removing shifts later items down one slot, so the same index is checked again
                // and the loop bound shrinks to match.
                --index; // step back on array adapter
                --count; // removed row will be excluded from future hit list
            }
        }
        // Only child rows that currently exist in the list view get their timer updated, not every
        // adapter item.
        int nItems = listView.raidList.getChildCount();
        for (int i=0; i < nItems; ++i) {
            ((SwRaidRow) listView.raidList.getChildAt(i)).updateTimer(lobbyState);
        }
        // New raids may be created only after loading and when no joinable raid is left; otherwise
        // the button is disabled at 0.4 alpha.
        boolean canCreateNewRaid = listView.isLoaded() && listView.countJoinable(lobbyState,false) == 0;
        listView.createRaidButton.setSwAlpha(canCreateNewRaid? 1f : .4f );
        listView.createRaidButton.setEnabled(canCreateNewRaid);
    }
}
