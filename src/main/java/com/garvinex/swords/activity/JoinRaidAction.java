package com.garvinex.swords.activity;

import com.garvinex.swords.views.DialogCallback;

import unnamed.Quest;

/**
 * Action performed when user chooses to join a raid
 */
class JoinRaidAction implements DialogCallback {
    /**
     * Enclosing instance
     */
    final SwMap3D map;

    /**
     * Raid to join
     */
    final Quest raid;

    /**
     * Standard constructor
     */
    JoinRaidAction(SwMap3D map, Quest raid) {
        this.map = map;
        this.raid = raid;
    }

    /**
     * Confirming joins the raid directly; the false flag is passed unchanged to joinRaidStep2.
     */
    @Override
    public void accept() {
        // join the raid
        map.joinRaidStep2(raid, false);
    }

    /**
     * Declining returns to the raid's own map instead of just closing the dialog.
     */
    @Override
    public void cancel() {
        // return to the raid's map
        map.openMap(raid.map);
    }
}
