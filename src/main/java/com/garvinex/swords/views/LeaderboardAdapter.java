/*
 * Adapts RankedScore items into SwLeaderboardRow views, filling each row with the owning view's
 * board and the score at that position.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collection;

import unnamed.RankedScore;

class LeaderboardAdapter extends ArrayAdapter<RankedScore> {

    final SwLeaderboardView layout;

    public LeaderboardAdapter(SwLeaderboardView layout, Context context) {
        super(context, 0);
        this.layout = layout;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        final SwLeaderboardRow row;
        // The recycled view is reused only when it is already a row; any other view type is
        // replaced by a new row.
        if (view instanceof SwLeaderboardRow) {
            row = (SwLeaderboardRow) view;
        }
        else {
            row = new SwLeaderboardRow(getContext());
        }

        final RankedScore rankedScore = getItem(pos);
        row.setPlayerData(layout.board, rankedScore);

        return row;
    }

    @Override
    public void addAll(Collection<? extends RankedScore> collection) {
        // Each score goes through add, in the collection's iteration order.
        for (RankedScore cur : collection) add(cur);
    }
}
