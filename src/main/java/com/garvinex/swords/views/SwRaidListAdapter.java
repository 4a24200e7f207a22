/*
 * Adapter that backs the raid list with RaidQuest items, binds each to a SwRaidRow, and gives the
 * list view a membership check and bulk add.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collection;

import unnamed.NtpClock;
import unnamed.RaidQuest;

class SwRaidListAdapter extends ArrayAdapter<RaidQuest> {
    final SwRaidListView listView;

    public SwRaidListAdapter (SwRaidListView listView, Context context) {
        super(context, 0);
        this.listView = listView;
    }

    /**
     * Reuses convertView only when it is already a SwRaidRow, and binds each row with the list
     * view and the network time read at that moment.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        SwRaidRow row = (convertView instanceof SwRaidRow) ? (SwRaidRow)convertView : new SwRaidRow(getContext());
        RaidQuest raid = getItem(position);
        row.setRaid(listView,NtpClock.getNetworkTime(),raid);
        return row;
    }

    /**
     * getPosition returns -1 when no equal item is held, so this is an equals-based membership
     * test.
     */
    public boolean containsRaid(RaidQuest raid) {
        return getPosition(raid) != -1;
    }

    /**
     * Adds raids one at a time through add, so duplicates are kept and order follows the
     * collection.
     */
    public void addAll (Collection<? extends RaidQuest> raids) {
        for (RaidQuest raid : raids) {
            add(raid);
        }
    }
}
