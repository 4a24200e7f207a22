/*
 * Animation listener that makes the raid list's parent container invisible once the animation
 * ends; the start and repeat callbacks do nothing.
 */
package com.garvinex.swords.views;

import android.view.View;
import android.view.animation.Animation;

/** Hides the container when the animation completes */
class SwRaidListAnimationListener implements Animation.AnimationListener {
    final SwRaidListView listView;

    SwRaidListAnimationListener(SwRaidListView listView) {
        this.listView = listView;
    }

    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * INVISIBLE hides the container but keeps its layout space, unlike GONE.
     */
    public void onAnimationEnd(Animation animation) {
        listView.parentContainer.setVisibility(View.INVISIBLE);
    }

    public void onAnimationStart(Animation animation) {

    }
}
