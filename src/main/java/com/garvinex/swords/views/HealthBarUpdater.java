/*
 * Runnable that sets a health bar's fill fraction and hides the bar when the fraction is exactly
 * zero; other values leave its visibility unchanged.
 */
package com.garvinex.swords.views;

import android.view.View;

class HealthBarUpdater implements Runnable {

  HealthBarUpdater(SwHealthBarView view, float fraction) {
    this.view = view;
    this.fraction = fraction;
  }

  @Override
  public final void run() {
    view.setFraction(fraction);
    if (fraction == 0F) {
      view.setVisibility(View.INVISIBLE);
    }
  }

  final SwHealthBarView view;

  final float fraction;
}
