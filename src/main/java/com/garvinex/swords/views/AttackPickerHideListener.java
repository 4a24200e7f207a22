/*
 * Animation listener that sets an SwAttackPicker to GONE only when its animation ends, so the hide
 * animation plays fully before the picker leaves the layout.
 */
package com.garvinex.swords.views;

import android.view.View;
import android.view.animation.Animation;

class AttackPickerHideListener implements Animation.AnimationListener {

    final SwAttackPicker picker;

    AttackPickerHideListener(SwAttackPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        picker.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
