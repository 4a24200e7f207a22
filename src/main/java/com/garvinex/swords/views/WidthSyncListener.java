/*
 * After each layout pass, sets the overlay text's width to the floor view's width; the check skips
 * setWidth when the two match, which avoids another layout request.
 */
package com.garvinex.swords.views;

import android.view.ViewTreeObserver;

class WidthSyncListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final SwMultiroomCastleLayout layout;

    WidthSyncListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        if (layout.overlayText.getWidth() != layout.floorView.getWidth()) {
            layout.overlayText.setWidth(layout.floorView.getWidth());
        }
    }
}
