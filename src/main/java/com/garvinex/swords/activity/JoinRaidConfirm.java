package com.garvinex.swords.activity;

import com.garvinex.swords.views.DialogCallback;

import unnamed.RaidQuest;

/**
 * Handler for confirmation that the user really wants to join a raid, and the outcome of
 * that confirmation was yes.
 */
class JoinRaidConfirm implements DialogCallback {
    /**
     * Enclosing object
     */
    final SwMap3D map;

    /**
     * True if user is joining the raid
     */
    final boolean joinRaid;

    /**
     * Raid the user wants to join
     */
    final RaidQuest raid;

    /**
     * Standard constructor
     */
    JoinRaidConfirm(SwMap3D map, boolean joinRaid, RaidQuest raid) {
        this.map = map;
        this.joinRaid = joinRaid;
        this.raid = raid;
    }

    @Override
    public void accept() {
        // With joinRaid false, confirming does nothing, the same as cancelling.
        if (joinRaid) {
            map.log.debug("joinRaid ", raid);
            map.joinRaidStep2(raid, false);
            // The raid panel is closed only after the join step has been started.
            map.raidListView.slideOut();
        }
    }

    @Override
    public void cancel() {
        /* nothing to do */
    }
}
