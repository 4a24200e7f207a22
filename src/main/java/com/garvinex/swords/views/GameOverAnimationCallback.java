/*
 * Accepting closes the game-over dialog and then tells the listener that the results were
 * dismissed; cancelling does nothing.
 */
package com.garvinex.swords.views;

class GameOverAnimationCallback implements DialogCallback {

  GameOverAnimationCallback(SwGameOverView view) {
    this.view = view;
  }

  @Override
  public final void accept() {
    view.closeDialog2();
    view.gameOverListener.onDismiss();
  }

  @Override
  public final void cancel() {}

  final SwGameOverView view;
}
