/*
 * UI-thread handler for SwItemViewer that expects only the renderer's model-loaded notice and
 * hides the viewer's progress bar when it arrives.
 */
package com.garvinex.swords.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import junit.framework.Assert;

import unnamed.ModelViewRenderer;

class ItemViewerHandler
    extends Handler
{
  final SwItemViewer viewer;

  ItemViewerHandler(SwItemViewer item) {
    viewer = item;
  }

  @Override
  public void handleMessage(Message msg) {
    // Any other message code fails this assertion before the progress bar is touched.
    Assert.assertEquals("Unknown message", msg.what, ModelViewRenderer.MSG_MODEL_LOADED);
    viewer.progressBar.setVisibility(View.INVISIBLE);
  }
}
