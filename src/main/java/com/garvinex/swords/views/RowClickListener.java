/*
 * Looks up the clicked row's RankedScore in the view's adapter by position, logs it, and passes it
 * to the player click listener if one is set. With no listener set, the click is only logged.
 */
package com.garvinex.swords.views;

import android.view.View;
import android.widget.AdapterView;

import unnamed.RankedScore;

class RowClickListener implements android.widget.AdapterView.OnItemClickListener {

  RowClickListener(SwLeaderboardView view) {
    board = view;
  }

  @Override
  final public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    RankedScore rating = (RankedScore) board.adapter.getItem(arg2);
    SwLeaderboardView.log.d("onRowClick ", rating);
    if (board.playerClickListener != null) {
      board.playerClickListener.accept(rating);
    }
  }

  final SwLeaderboardView board;
}
