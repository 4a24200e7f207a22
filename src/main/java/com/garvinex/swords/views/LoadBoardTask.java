/*
 * Runnable that keeps a game time captured at creation and hands it to the view's refreshTimeUi
 * when it runs.
 */
package com.garvinex.swords.views;

import unnamed.GameTime;

class LoadBoardTask implements Runnable {

  LoadBoardTask(SwLeaderboardView view, GameTime gameTime) {
    board = view;
    this.gameTime = gameTime;
  }

  @Override
  public final void run() {
    board.refreshTimeUi(gameTime); 
  }

  final SwLeaderboardView board;
  final GameTime gameTime;
}
