/*
 * Layout listener that replaces the raid list's slideRect with its current bounds after every
 * global layout pass.
 */
package com.garvinex.swords.views;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

/** Stores the view bounds after each layout */
class SwRaidListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SwRaidListView listView;
    SwRaidListLayoutListener(SwRaidListView listView) { this.listView = listView; }

    public void onGlobalLayout() {
        // Left, top, right and bottom are relative to the parent, so slideRect is in parent
        // coordinates.
        listView.slideRect = new Rect(listView.getLeft(), listView.getTop(), listView.getRight(), listView.getBottom());
    }
}
