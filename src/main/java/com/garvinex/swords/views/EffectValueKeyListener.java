/*
 * On each key event in the value field, parses the field's text as a float and stores it in the
 * slider. It then syncs the seek bar and re-applies the effect; text that can't be parsed is
 * logged and changes nothing.
 */
package com.garvinex.swords.views;

import android.view.KeyEvent;
import android.view.View;

class EffectValueKeyListener implements View.OnKeyListener {

  EffectValueKeyListener(EffectSlider slider, SwEffectEditor editor) {
    this.slider = slider;
    this.editor = editor;
  }

  @Override
  final public boolean onKey(View v, int keyCode, KeyEvent event) {
    String text = slider.valueLabel.getText().toString();
    try {
      slider.value = Float.parseFloat(text);
      slider.updateSeekBar();
      slider.editor.applyToEffect();
    } catch (NumberFormatException e) {
      SwEffectEditor.log.d("Could not parse: " + text);
    }
    // Returning false leaves the key event unconsumed, so the field still handles it.
    return false;
  }

  final EffectSlider slider;

  final SwEffectEditor editor;
}
