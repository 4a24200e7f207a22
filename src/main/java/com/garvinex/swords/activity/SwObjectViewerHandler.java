/*
 * Hides the object viewer's progress bar once the renderer posts its model-loaded message. Any
 * other message code fails the assertion before the bar is touched.
 */
package com.garvinex.swords.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import junit.framework.Assert;

import unnamed.ModelViewRenderer;

/**
 * Message handler
 */
class SwObjectViewerHandler extends Handler {
    final SwObjectViewer viewer;
    SwObjectViewerHandler(SwObjectViewer viewer) { this.viewer = viewer; }
    @Override
    public void handleMessage(final Message msg) {
        // should only get the hide message
        Assert.assertEquals("Unknown message", msg.what, ModelViewRenderer.MSG_MODEL_LOADED);
        viewer.progressBar.setVisibility(View.INVISIBLE);
    }
}
