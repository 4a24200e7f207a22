/*
 * Applies whatever leaderboard came back with an error to the view. Then, in a finally block, it
 * clears requestPending, re-enables the week selector and hides the progress bar.
 */
package com.garvinex.swords.views;

import android.view.View;

import unnamed.Leaderboard;

class BoardLoadFailure implements Runnable {
  BoardLoadFailure(BoardLoadCallback parent, Leaderboard result) {
    this.parent = parent;
    this.result = result;
  }

  @Override
  public final void run() {
    try {
      parent.board.updateLeaderboard(result);
    } finally {
      parent.board.requestPending.set(false);
      parent.board.weekSelector.setEnabled(true);
      parent.board.progressBar.setVisibility(View.INVISIBLE);
    }
  }

  final BoardLoadCallback parent;
  final Leaderboard result;
}
