/*
 * Starts the selected room's challenge, redraws the rooms, then shows the challenge's spectral
 * flag in the info text; without a selected room nothing happens.
 */
package com.garvinex.swords.views;

import android.view.View;

class SpectralListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;

    SpectralListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.selectedRoom != null) {
            layout.selectedRoom.startChallenge();
            layout.refreshRooms();

            layout.infoSpectral.setText("Spectral " + layout.selectedRoom.getChallenge().isHasSpectral());
        }
    }
}
