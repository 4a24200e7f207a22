package com.garvinex.swords.activity;

import android.view.View;

/**
 * Captures the rendered model for sharing on a click of the share button.
 */
class SwObjectViewerClickListener implements View.OnClickListener {
    final SwObjectViewer viewer;
    SwObjectViewerClickListener(SwObjectViewer viewer) { this.viewer = viewer; }
    @Override
    public void onClick(View view) {
        // The view argument is ignored, so every click requests a capture.
        viewer.modelRenderer.requestCapture();
    }
}
