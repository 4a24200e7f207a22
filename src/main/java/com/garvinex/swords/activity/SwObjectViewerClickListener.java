package com.garvinex.swords.activity;

import android.view.View;

/**
 * Dismisses the viewer's controller on any click on the attached view.
 */
class SwObjectViewerClickListener implements View.OnClickListener {
    final SwObjectViewer viewer;
    SwObjectViewerClickListener(SwObjectViewer viewer) { this.viewer = viewer; }
    @Override
    public void onClick(View view) {
        // The view argument is ignored, so every click dismisses.
        viewer.controller.dismiss();
    }
}
