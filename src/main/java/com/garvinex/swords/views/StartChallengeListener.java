package com.garvinex.swords.views;

import android.view.View;

import com.garvinex.common.json.SwServerDrop;
import com.garvinex.common.json.SwServerMPChallenge;

import unnamed.ChallengeFactory;
import unnamed.FloorPlanFactory;

/**
 * Replaces the selected room's challenge with one at a random level from 1 to MAX_LEVEL. It keeps
 * the room's last drop, quest id and grand-boss flag, and passes a null type.
 */
class StartChallengeListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;

    StartChallengeListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.selectedRoom != null) {
            SwServerDrop lastDrop = layout.selectedRoom.getChallenge().getAllLastBattleDrop();
            String questId = layout.selectedRoom.getChallenge().getQuestUUID();
            boolean grandBoss = layout.selectedRoom.getChallenge().isGrandBoss();

            // Math.random is in [0, 1), so the level ranges from 1 to MAX_LEVEL. For example, with
            // MAX_LEVEL 50 and a value of 0.999, the level is 50.
            int level = (int) (Math.random() * FloorPlanFactory.MAX_LEVEL) + 1;
            SwServerMPChallenge challenge = ChallengeFactory.create(
                    level,
                    null,
                    lastDrop,
                    grandBoss,
                    questId,
                    layout.floorPlan.getTStart(),
                    layout.floorPlan.getDuration()
            );
            layout.selectedRoom.setChallenge(challenge);
            layout.updateRoomViews();
        }
    }
}
