/*
 * XP animation that posts itself again. Each run divides the uptime elapsed by the total duration,
 * caps the result at 1, pushes it to the first frameCount XP rows, and reposts until the value
 * reaches 1. It then tells the listener the animation is done.
 */
package com.garvinex.swords.views;

import android.os.SystemClock;

class XpAnimator implements Runnable {
  XpAnimator(SwGameOverView view, int count, long totalMillis) {
    this.view = view;
    frameCount = count;
    invDuration = 1F / totalMillis;
    tStart = SystemClock.uptimeMillis();
  }

  @Override
  public final void run() {
    // Stops without notifying when the view has since switched to another animation task or its
    // dialog is no longer visible.
    if (view.xpAnimationTask != this || !view.isDialogVisible()) {
      SwGameOverView.log.d("AnimateXp canceled");
      return;
    }

    // For example, 500 ms into a 2000 ms animation the progress is 0.25.
    float fAlpha = (SystemClock.uptimeMillis() - tStart) * invDuration;
    if (fAlpha > 1F) {
      fAlpha = 1F;
    }

    for (int ixRow = 0; ixRow < frameCount; ixRow++) {
      view.xpRows[ixRow].updateAnimation(fAlpha);
    }

    if (fAlpha < 1F) {
      view.post(this);
    } else {
      view.gameOverListener.onXpAnimationDone();
    }
  }

  private final float invDuration;
  final int frameCount;
  private final long tStart;
  final SwGameOverView view;
}
