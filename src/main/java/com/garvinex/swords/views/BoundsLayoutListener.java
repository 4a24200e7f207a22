/*
 * On every global layout pass, copies the view's current left, top, right and bottom into a new
 * slideRect, so the rectangle follows the latest layout.
 */
package com.garvinex.swords.views;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class BoundsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  BoundsLayoutListener(SwLeaderboardView view) {
    board = view;
  }

  @Override
  public final void onGlobalLayout() {
    board.slideRect = new Rect(board.getLeft(), board.getTop(), board.getRight(), board.getBottom());
  }

  final SwLeaderboardView board;
}
