/*
 * Click handler that passes a tap straight to the game-over listener's onExit callback.
 */
package com.garvinex.swords.views;

import android.view.View;

class GameOverExitClickListener implements View.OnClickListener {

  GameOverExitClickListener(SwGameOverView view) {
    this.view = view;
  }

  @Override
  final public void onClick(View v) {
    view.gameOverListener.onExit();
  }

  final SwGameOverView view;
}
