/*
 * Click handler that passes a tap straight to the game-over listener's onNextLevel callback.
 */
package com.garvinex.swords.views;

import android.view.View;

class GameOverNextClickListener implements View.OnClickListener {

  GameOverNextClickListener(SwGameOverView view) {
    this.view = view;
  }

  @Override
  final public void onClick(View v) {
    view.gameOverListener.onNextLevel();
  }

  final SwGameOverView view;
}
