/*
 * Click handler that passes a tap straight to the game-over listener's onReplay callback.
 */
package com.garvinex.swords.views;

import android.view.View;

class GameOverDismissClickListener implements View.OnClickListener {

  GameOverDismissClickListener(SwGameOverView view) {
    this.view = view;
  }

  @Override
  final public void onClick(View v) {
    view.gameOverListener.onReplay();
  }

  final SwGameOverView view;
}
