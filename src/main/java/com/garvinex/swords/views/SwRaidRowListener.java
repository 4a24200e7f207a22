package com.garvinex.swords.views;

import unnamed.RaidQuest;

/**
 * Callbacks from the raid list.
 */
public interface SwRaidRowListener {
    /** Called when a raid is selected from the list. */
    public void onRowClicked(RaidQuest raid);

    /** Called when the action button is selected. */
    public void onAction();
}
