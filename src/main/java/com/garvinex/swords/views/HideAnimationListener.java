/*
 * Hides the leaderboard's parent view only once the animation ends, so the view stays visible for
 * the whole animation; start and repeat events are ignored.
 */
package com.garvinex.swords.views;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
  HideAnimationListener(SwLeaderboardView view) {
    board = view;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    board.parentView.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  final SwLeaderboardView board;
}
