package com.garvinex.swords.activity;

import android.view.View;

import unnamed.ServiceException;

/**
 * Show a server error to the user on the UI thread
 */
class ErrorRunnable implements Runnable {
    /**
     * Enclosing instance
     */
    final ServerUserResultHandler outer;

    /**
     * Error to show the user
     */
    final ServiceException response;

    /**
     * Standard constructor
     */
    ErrorRunnable(ServerUserResultHandler outer, ServiceException response) {
        this.outer = outer;
        this.response = response;
    }

    @Override
    public void run() {
        // The busy indicator is hidden before the error is shown, so it never stays up behind the
        // message.
        outer.map.busyIndicator.setVisibility(View.INVISIBLE);
        outer.map.showServerError(response);
    }
}
