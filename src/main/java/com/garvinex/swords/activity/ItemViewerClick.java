package com.garvinex.swords.activity;

import android.view.View;

/**
 * Click listener of the screenshot button: captures the rendered item for sharing
 */
class ItemViewerClick implements View.OnClickListener {
    /**
     * Enclosing instance
     */
    final SwItemViewer viewer;

    /**
     * Standard constructor
     */
    ItemViewerClick(SwItemViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onClick(View view) {
        // The capture is taken on the renderer's next frame, whichever view was clicked.
        viewer.modelRenderer.requestCapture();
    }
}
