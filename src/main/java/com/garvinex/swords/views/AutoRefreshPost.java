/*
 * Runnable posted by AutoRefreshChecker that asks the leaderboard view to reload the week of the
 * captured game time, passing true.
 */
package com.garvinex.swords.views;

import unnamed.GameTime;

class AutoRefreshPost implements Runnable {
  AutoRefreshPost(AutoRefreshChecker parent, GameTime gameTime) {
    this.parent = parent;
    this.gameTime = gameTime;
  }

  @Override
  public final void run() {
    parent.board.requestLeaderboardUpdate(gameTime.getWeek(), true);
  }

  final AutoRefreshChecker parent;
  final GameTime gameTime;
}
