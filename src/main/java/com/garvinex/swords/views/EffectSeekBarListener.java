/*
 * Turns the user's drags on an effect slider's seek bar into a new slider value. It then refreshes
 * the slider's label and re-applies the effect through the slider's editor. Progress changes not
 * made by the user are ignored.
 */
package com.garvinex.swords.views;

import android.widget.SeekBar;

class EffectSeekBarListener implements SeekBar.OnSeekBarChangeListener {

  EffectSeekBarListener(EffectSlider slider, SwEffectEditor editor) {
    this.slider = slider;
    this.editor = editor;
  }

  @Override
  final public void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  final public void onStopTrackingTouch(SeekBar seekBar) {}

  @Override
  final public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (!fromUser) {
      return;
    }
    // Progress is read on a 0 to 1000 scale, mapped linearly onto the range from minimum to
    // maximum; for example, minimum 0, maximum 2 and progress 250 give 0.5.
    float newValue = slider.minimum + ((progress / 1000F) * (slider.maximum - slider.minimum));
    slider.value = slider.integerOnly ? Math.round(newValue * 10F) / 10F : Math.round(newValue);
    slider.updateLabel();
    slider.editor.applyToEffect();
  }

  final EffectSlider slider;

  final SwEffectEditor editor;
}
