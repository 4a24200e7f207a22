/*
 * Layout listener that replaces the raid player list's slideRect with its current bounds after
 * every global layout pass.
 */
package com.garvinex.swords.views;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

/** Stores the view bounds after each layout */
class SwRaidPlayerListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SwRaidPlayerListView playerListView;
    SwRaidPlayerListLayoutListener(SwRaidPlayerListView playerListView) { this.playerListView = playerListView; }

    public void onGlobalLayout() {
        // Bounds come from left, top, right and bottom, so they are relative to the parent.
        playerListView.slideRect = new Rect(playerListView.getLeft(), playerListView.getTop(), playerListView.getRight(), playerListView.getBottom());
    }
}
