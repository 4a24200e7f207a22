package com.garvinex.swords.activity;

import android.view.View;

import java.util.Collection;

/**
 * Callback for when the {@link ServerUserResultHandler} completes successfully
 */
class UsersShownRunnable implements Runnable {
    /**
     * Enclosing instance
     */
    final ServerUserResultHandler outer;

    /**
     * Results to display
     */
    final Collection users;

    /**
     * Standard constructor
     */
    UsersShownRunnable(ServerUserResultHandler outer, Collection users) {
        this.outer = outer;
        this.users = users;
    }

    @Override
    public void run() {
        // The busy indicator is hidden even when no listener is waiting for the results.
        outer.map.busyIndicator.setVisibility(View.INVISIBLE);
        // With no outside listener the results are dropped.
        if (outer.listener != null) {
            outer.listener.onSuccess(users);
        }
    }
}
