/*
 * Timer task that runs on the timer's thread and only calls postTimeRefresh on the leaderboard
 * view.
 */
package com.garvinex.swords.views;

import java.util.TimerTask;

class RefreshTimerTask2 extends TimerTask {
  RefreshTimerTask2(SwLeaderboardView view) {
    board = view;
  }

  @Override
  public void run() {
    board.postTimeRefresh();
  }
  
  final SwLeaderboardView board;
}
