/*
 * Applies a loaded leaderboard to the view. For animated requests it also records the load moment,
 * on the elapsed-realtime clock, as lastRefreshTime.
 */
package com.garvinex.swords.views;

import android.os.SystemClock;
import android.view.View;

import unnamed.Leaderboard;

class BoardLoadSuccess implements Runnable {

  BoardLoadSuccess(BoardLoadCallback parent, Leaderboard result) {
    this.parent = parent;
    this.result = result;
  }

  @Override
  public final void run() {
    try {
      parent.board.updateLeaderboard(result);
      if (parent.animate) {
        parent.board.lastRefreshTime = SystemClock.elapsedRealtime();
      }
    } finally {
      parent.board.requestPending.set(false);
      parent.board.weekSelector.setEnabled(true);
      parent.board.progressBar.setVisibility(View.INVISIBLE);
    }
  }
  
  final BoardLoadCallback parent;
  final Leaderboard result;
}
