package com.garvinex.swords.views;

import android.view.View;
import android.widget.AdapterView;

/** Handles taps on a specific item in the list */
class SwRaidPlayerListItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Player taps are only logged, with no other action.
     */
    final SwRaidPlayerListView playerListView;
    SwRaidPlayerListItemClickListener(SwRaidPlayerListView playerListView) { this.playerListView = playerListView; }

    /** Logs the clicked player entry */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SwRaidPlayerEntry player = (SwRaidPlayerEntry)playerListView.playerAdapter.getItem(position);
        SwRaidPlayerListView.log.d("onRowClick ",player);
    }
}
