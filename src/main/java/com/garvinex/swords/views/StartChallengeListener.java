package com.garvinex.swords.views;

import android.view.View;

import com.garvinex.common.json.SwServerDrop;
import com.garvinex.common.json.SwServerMPChallenge;

import unnamed.ChallengeQuest;
import unnamed.FloorPlanGenerator;

/**
 * Replaces the selected room's challenge with one at a random level from 1 to challengeLevelMax. It keeps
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

            // Math.random is in [0, 1), so the level ranges from 1 to challengeLevelMax. For example, with
            // challengeLevelMax 50 and a value of 0.999, the level is 50.
            int level = (int) (Math.random() * FloorPlanGenerator.challengeLevelMax) + 1;
            SwServerMPChallenge challenge = ChallengeQuest.createChallengeOfType(
                    level,
                    null,
                    lastDrop,
                    grandBoss,
                    questId,
                    layout.floorPlan.getTStart(),
                    layout.floorPlan.getDuration()
            );
            layout.selectedRoom.setChallenge(challenge);
            layout.refreshRooms();
        }
    }
}
