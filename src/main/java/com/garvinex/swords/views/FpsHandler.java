package com.garvinex.swords.views;

import android.os.Handler;
import android.os.Message;

/**
 * Hands a frame time received as a message over to the FPS view
 * on the handler's thread.
 */
class FpsHandler extends Handler {

  FpsHandler(SwFPSView view) {
    this.view = view;
  }

  @Override
  final public void handleMessage(Message msg) {
    // The frame time arrives split into two int's; recover the long by
    // putting the pieces back together. Only the lower 32bits of each value
    // are significant, and the mask drops the sign extension.
    long lFrame = 0;
    // arg1 carries the high 32 bits and arg2 the low, e.g. arg1 1, arg2 -1 gives 0x1FFFFFFFF.
    lFrame |= ((long) msg.arg1) & 0xffFFffFFL;
    lFrame = lFrame << 32;
    lFrame |= ((long) msg.arg2) & 0xffFFffFFL;

    view.recordFrame(lFrame);
  }

  final SwFPSView view;
}
