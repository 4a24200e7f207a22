/*
 * Starts combat for the selected room's challenge when the room is available, and otherwise only
 * records a locked-fight analytics screen; with no selected room it does nothing.
 */
package com.garvinex.swords.views;

import android.view.View;

import unnamed.Analytics;

class FightButtonListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;

    FightButtonListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.selectedRoom != null) {
            // The challenge level is read before the availability check, so a selected room must
            // have a challenge here.
            SwMultiroomCastleLayout.log.e("touched the fight button, selectedRoom level: " + layout.selectedRoom.getChallenge().getLevel());

            if (layout.selectedRoom.isAvailable()) {
                layout.launchCombat(layout.selectedRoom.getChallenge());
            }
            else {
                Analytics.sendScreenWithDimensions("fp/fightLocked");
            }
        }
    }
}
