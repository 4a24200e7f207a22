/*
 * Receives the results of a leaderboard load and hands them to the view by posting a
 * BoardLoadSuccess or BoardLoadFailure runnable. The board is therefore updated from the view's
 * queue rather than inside the listener call.
 */
package com.garvinex.swords.views;

import unnamed.LeaderboardListener;
import unnamed.Leaderboard;
import unnamed.ServiceException;

/**
 * Posts the outcome of a leaderboard request back to the view.
 */
class BoardLoadCallback implements LeaderboardListener {
  BoardLoadCallback(SwLeaderboardView view, boolean animate) {
    board = view;
    this.animate = animate;
  }

  @Override
  public final void onSuccess(Leaderboard result) {
    board.post(new BoardLoadSuccess(this, result));
  }

  @Override
  public final void onError(ServiceException exc, Leaderboard result) {
    board.post(new BoardLoadFailure(this, result));
  }

  final SwLeaderboardView board;
  /**
   * Read by BoardLoadSuccess: only when this is true does a successful load stamp the view's
   * lastRefreshTime.
   */
  final boolean animate;  
}
