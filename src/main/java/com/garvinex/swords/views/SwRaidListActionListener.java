package com.garvinex.swords.views;

import android.view.View;

/** Listener that sends callback when user has clicked the action button */
class SwRaidListActionListener implements View.OnClickListener {
    /**
     * Sends the action-button click to the row listener, if there is one.
     */
    final SwRaidListView listView;

    SwRaidListActionListener(SwRaidListView listView) {
        this.listView = listView;
    }

    /** Forwards onAction to specified row listener */
    public void onClick(View view) {
        if (listView.raidClickListener != null) listView.raidClickListener.onAction();

    }
}
