/*
 * Connects a volume SeekBar to either SoundEffect or MusicPlayer. It maps the stored gain to a
 * 0..1 slider position on a 25 dB scale, and when the user moves the slider, SliderChangeListener
 * sets value and applyValue turns it back into a gain.
 */
package com.garvinex.swords.views;

import android.widget.SeekBar;

import unnamed.MusicPlayer;
import unnamed.SoundEffect;

class SliderBinding {

    private final SeekBar seekBar;
    private final Class targetClass;
    private float rawValue;

    float value;
    final SwSettingsView settingsView;

    public SliderBinding(SwSettingsView settingsView, int layoutId, float initialRawValue, Class targetClass) {
        this.settingsView = settingsView;
        this.seekBar = (SeekBar) settingsView.findViewById(layoutId);
        this.targetClass = targetClass;
        // Progress runs 0..1000, so value has steps of 0.001.
        seekBar.setMax(1000);   // degrees of precision

        this.rawValue = SoundEffect.gainToDecibels(initialRawValue);
        // Anything quieter than -25 dB, the bottom of the scale, is treated as silence.
        if (rawValue < -25.0f) {
            rawValue = Float.NEGATIVE_INFINITY;
        }
        // The slider is positioned before the listener is attached, so this initial setProgress
        // does not apply volume.
        updateSeekBar();

        seekBar.setOnSeekBarChangeListener(new SliderChangeListener(this, settingsView, targetClass));
    }

    final void applyValue() {
        // Linear in decibels: value 0.6 gives -10 dB; at or below 0.02 (progress 20) the gain is
        // forced to 0.
        final float db = -25.0f + 25.0f * value;
        final float gain = value > 0.02f ?
                SoundEffect.decibelsToGain(db) :
                0.0f;   // mute

        if (targetClass == SoundEffect.class) {
            SoundEffect.setVolume(gain);
        } else if (targetClass == MusicPlayer.class) {
            MusicPlayer.setVolume(gain);
        } else {
            SwSettingsView.log.fail("unknown target class");
        }
    }

    private void updateSeekBar() {
        // Inverse of applyValue: -10 dB gives 0.6 and progress 600, while negative infinity comes
        // out negative and is clamped to 0.
        value = (rawValue - -25.0f) / 25.0f;
        if (value < 0.0f) {
            value = 0.0f;
        }
        seekBar.setProgress(Math.round(1000.0f * value));
    }
}
