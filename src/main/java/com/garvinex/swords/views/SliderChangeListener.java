/*
 * Listener for a SliderBinding's SeekBar. User drags update the binding's value and apply the
 * volume at once, and releasing a sound-effect slider plays a strike sound as a sample of the new
 * level.
 */
package com.garvinex.swords.views;

import android.widget.SeekBar;

import unnamed.SoundEffect;

class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {

    final SliderBinding binding;
    final SwSettingsView settingsView;
    final Class targetClass;

    SliderChangeListener(SliderBinding binding, SwSettingsView settingsView, Class targetClass) {
        this.binding = binding;
        this.settingsView = settingsView;
        this.targetClass = targetClass;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, such as the binding's own setProgress, are skipped, so they never
        // re-apply volume.
        if (fromUser) {
            binding.value = progress / 1000.0f;
            binding.applyValue();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the sound-effect slider gets a sample; a music slider plays nothing on release.
        if (targetClass == SoundEffect.class) {
            SoundEffect.STRIKE.play();
        }
    }
}
