/*
 * Resets the selected room's challenge, redraws the rooms, then shows the challenge's speed flag
 * in the info text; without a selected room nothing happens.
 */
package com.garvinex.swords.views;

import android.view.View;

class SpeedListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;

    SpeedListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.selectedRoom != null) {
            layout.selectedRoom.resetChallenge();
            layout.refreshRooms();

            layout.infoSpeed.setText("Speed " + layout.selectedRoom.getChallenge().isHasSpeed());
        }
    }
}
