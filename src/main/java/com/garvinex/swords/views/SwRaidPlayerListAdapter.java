/*
 * Adapter that backs the raid player list with SwRaidPlayerEntry items. It renders each one as a
 * SwPlayerRow using the list view's shared battleStats, and supports lookup by user and bulk adds.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garvinex.common.json.SwServerUser;

import java.util.Collection;

class SwRaidPlayerListAdapter extends ArrayAdapter<SwRaidPlayerEntry> {
    final SwRaidPlayerListView playerListView;

    public SwRaidPlayerListAdapter (SwRaidPlayerListView playerListView, Context context) {
        super(context, 0);
        this.playerListView = playerListView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView only when it is already a SwPlayerRow; otherwise a new row is built.
        SwPlayerRow row = (convertView instanceof SwPlayerRow) ? (SwPlayerRow)convertView : new SwPlayerRow(getContext());
        SwRaidPlayerEntry player = getItem(position);
        row.setPlayerData(player, playerListView.battleStats);
        return row;
    }

    /**
     * Linear scan that returns the first entry whose user equals the given one, or null when none
     * matches; user must be non-null because equals is called on it.
     */
    public SwRaidPlayerEntry findPlayer(SwServerUser user) {
        int count = getCount();
        for (int i=0; i < count; ++i) {
            SwRaidPlayerEntry entry = getItem(i);
            if (user.equals(entry.user)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Adds entries one at a time through add, keeping duplicates and the collection's order.
     */
    public void addAll (Collection<? extends SwRaidPlayerEntry> players) {
        for (SwRaidPlayerEntry player : players) {
            add(player);
        }
    }
}
