/*
 * Ties one float, kept between minimum and maximum, to a SeekBar and a TextView found in an
 * SwEffectEditor, with scale converting between the stored value and the scaled value callers read
 * and write. The seek bar always has 1000 steps; updateSeekBar and updateLabel push value out to
 * the widgets, while the seek bar and key listeners handed this slider feed edits back.
 */
package com.garvinex.swords.views;

import android.widget.SeekBar;
import android.widget.TextView;

class EffectSlider {

    final SwEffectEditor editor;

    private SeekBar seekBar;
    TextView valueLabel;

    private float scale;
    float minimum, maximum, value;
    boolean integerOnly;

    public EffectSlider(SwEffectEditor editor, int seekBarResId, int labelResId,
                        float scale, float minimum, float maximum, float value) {
        this.editor = editor;
        seekBar = (SeekBar) editor.findViewById(seekBarResId);
        valueLabel = (TextView) editor.findViewById(labelResId);

        seekBar.setMax(1000);

        this.scale = scale;
        this.minimum = minimum;
        this.maximum = maximum;
        this.value = value;
        // Set when the range spans less than 100; updateLabel then always prints the full float
        // text.
        this.integerOnly = (maximum - minimum) < 100f;
        updateSeekBar();
        updateLabel();
        seekBar.setOnSeekBarChangeListener(new EffectSeekBarListener(this, editor));

        // Update edit text on change.
        valueLabel.setOnKeyListener(new EffectValueKeyListener(this, editor));
    }

    public float getScaledValue() {
        return value * scale;
    }

    public void setScaledValue(float newScaledValue) {
        // Stored value is the scaled value divided by scale; with scale 0.01, setting 0.5 stores
        // 50.
        value = newScaledValue / scale;
        updateSeekBar();
        updateLabel();
    }

    final void updateSeekBar() {
        // Maps value onto 0..1000 with clamping; range 0..200 and value 50 give fraction 0.25 and
        // progress 250, while values outside the range pin the bar to an end.
        float fraction = (value - minimum) / (maximum - minimum);
        if (fraction < 0) fraction = 0;
        if (fraction > 1) fraction = 1;
        int newProgress = Math.round(1000 * fraction);
        seekBar.setProgress(newProgress);
    }

    final void updateLabel() {
        String labelText;
        // Float text is used for integerOnly sliders or values with a fractional part of at least
        // 0.0001; otherwise the rounded integer is shown, so 3.0 on a 0..200 range reads 3 and 3.5
        // reads 3.5.
        if (integerOnly || Math.abs(value - Math.floor(value)) >= 0.0001) {
            labelText = Float.toString(value);
        } else {
            labelText = Integer.toString(Math.round(value));
        }
        valueLabel.setText(labelText);
    }
}
