/*
 * Click handler that passes a tap straight to the game-over listener's onShare callback.
 */
package com.garvinex.swords.views;

import android.view.View;

class GameOverReplayClickListener implements View.OnClickListener {

  GameOverReplayClickListener(SwGameOverView view) {
    this.view = view;
  }

  @Override
  final public void onClick(View v) {
    view.gameOverListener.onShare();
  }

  final SwGameOverView view;
}
