/*
 * Click handler that advances the hint view's tutorial each time the button is tapped.
 */
package com.garvinex.swords.views;

import android.view.View;

class HintClickListener implements View.OnClickListener {
  HintClickListener(SwHintView view) {
    this.view = view;
  }

  @Override
  final public void onClick(View viewButton) {
    view.advanceTutorial();
  }

  final SwHintView view;
}
