/*
 * Runnable that redraws the layout's rooms, for posting work onto the UI thread.
 */
package com.garvinex.swords.views;

class UpdateRunnable implements Runnable {

    final SwMultiroomCastleLayout layout;

    UpdateRunnable(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.refreshRooms();
    }
}
