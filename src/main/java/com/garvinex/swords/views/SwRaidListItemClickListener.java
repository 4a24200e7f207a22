package com.garvinex.swords.views;

import android.view.View;
import android.widget.AdapterView;

import unnamed.RaidQuest;

/** Sends callback when user taps on a specific item in the list */
class SwRaidListItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Passes the tapped raid to the row listener.
     */
    final SwRaidListView listView;
    SwRaidListItemClickListener(SwRaidListView listView) { this.listView = listView; }

    /** Fires callback on row click with the selected raid */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter; the cast assumes every item is a RaidQuest.
        RaidQuest raid = (RaidQuest)listView.adapter.getItem(position);
        SwRaidListView.log.d("onRowClick ",raid);
        // With no row listener the tap is only logged.
        if (listView.raidClickListener != null) {
            listView.raidClickListener.onRowClicked(raid);
        }
    }
}
