/*
 * Animation listener that makes the raid player list's parent container invisible once the
 * animation ends; the start and repeat callbacks do nothing.
 */
package com.garvinex.swords.views;

import android.view.View;
import android.view.animation.Animation;

/** Hides the container when the animation completes */
class SwRaidPlayerListAnimationListener implements Animation.AnimationListener {
    final SwRaidPlayerListView playerListView;

    SwRaidPlayerListAnimationListener(SwRaidPlayerListView playerListView) {
        this.playerListView = playerListView;
    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the container's layout space, unlike GONE.
        playerListView.parentContainer.setVisibility(View.INVISIBLE);
    }

    public void onAnimationStart(Animation animation) {

    }
}
