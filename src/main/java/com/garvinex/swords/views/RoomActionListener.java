/*
 * Gives the selected room a random level and redraws the rooms; with no room selected the click
 * does nothing.
 */
package com.garvinex.swords.views;

import android.view.View;

class RoomActionListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;

    RoomActionListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.selectedRoom != null) {
            layout.selectedRoom.setRandomLevel();
            layout.refreshRooms();
        }
    }
}
