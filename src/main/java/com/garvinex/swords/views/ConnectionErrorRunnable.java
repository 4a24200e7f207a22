/*
 * Shows a connection error dialog over the map with a go-to-map button; accepting it hides the
 * castle layout through GoToMapCallback.
 */
package com.garvinex.swords.views;

import com.garvinex.swords.R;

class ConnectionErrorRunnable implements Runnable {

    final SwMultiroomCastleLayout layout;

    ConnectionErrorRunnable(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        DialogUtil.showDialogOnce(layout.mapView, layout.busy, null, R.string.multiplayer_error_connection, null, R.string.go_to_map, 0, new GoToMapCallback(this));
    }
}
