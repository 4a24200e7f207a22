/*
 * Turns a horizontal fling on the item viewer into paging: a leftward fling shows the next item
 * and a rightward one the previous item.
 */
package com.garvinex.swords.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SwItemViewerFlingListener extends GestureDetector.SimpleOnGestureListener {
    final SwItemViewer viewer;
    SwItemViewerFlingListener(SwItemViewer viewer) { this.viewer = viewer; }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        // Vertical velocity is ignored, and a fling at 60 px/s or slower returns false so the
        // event stays unconsumed.
        if (Math.abs(velocityX) > 60) {
            if (velocityX < 0) viewer.showNextItem();
            else viewer.showPreviousItem();
            result = true;
        }
        return result;
    }
}
