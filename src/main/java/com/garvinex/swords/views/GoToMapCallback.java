/*
 * Dialog callback for the connection error: accepting hides the castle layout, and cancelling does
 * nothing.
 */
package com.garvinex.swords.views;

import android.view.View;

class GoToMapCallback implements DialogCallback {

    final ConnectionErrorRunnable outer;

    GoToMapCallback(ConnectionErrorRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void accept() {
        outer.layout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void cancel() { }
}
