/*
 * Click handler that asks the slider view to submit its unlock code.
 */
package com.garvinex.swords.views;

import android.view.View;

class SliderButtonClickListener implements View.OnClickListener {

    final SwSliderView sliderView;

    SliderButtonClickListener(SwSliderView sliderView) {
        this.sliderView = sliderView;
    }

    @Override
    public void onClick(View v) {
        sliderView.submitUnlockCode();
    }
}
