/*
 * Flips the selected room's challenge type and rebuilds the challenge. It keeps the level, last
 * drop, quest id and grand-boss flag, plus the floor plan's start time and duration.
 */
package com.garvinex.swords.views;

import android.view.View;

import com.garvinex.common.json.SwServerDrop;
import com.garvinex.common.json.SwServerMPChallenge;

import unnamed.ChallengeQuest;

class ToggleChallengeTypeListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;

    ToggleChallengeTypeListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.selectedRoom != null) {
            SwServerDrop lastDrop = layout.selectedRoom.getChallenge().getAllLastBattleDrop();
            String questId = layout.selectedRoom.getChallenge().getQuestUUID();
            boolean grandBoss = layout.selectedRoom.getChallenge().isGrandBoss();

            // Only FRENZY turns into RAID; any other type, including RAID or null, turns into
            // FRENZY.
            SwServerMPChallenge.Type newType = (layout.selectedRoom.getChallenge().getType() == SwServerMPChallenge.Type.FRENZY)
                    ? SwServerMPChallenge.Type.RAID
                    : SwServerMPChallenge.Type.FRENZY;

            SwServerMPChallenge challenge = ChallengeQuest.createChallengeOfType(
                    layout.selectedRoom.getChallenge().getLevel(),
                    newType,
                    lastDrop,
                    grandBoss,
                    questId,
                    layout.floorPlan.getTStart(),
                    layout.floorPlan.getDuration()
            );

            // The rebuilt challenge replaces the old one before the redraw, so the rooms show the
            // new type.
            layout.selectedRoom.setChallenge(challenge);
            layout.refreshRooms();
        }
    }
}
