package com.garvinex.swords.views;

import android.view.MotionEvent;
import android.view.View;

class ScrollSnapTouchListener implements View.OnTouchListener {
  ScrollSnapTouchListener(SwHorizontalScrollSnap view) {
    owner = view;
  }

  @Override
  public boolean onTouch(View view, MotionEvent ev) {
    if (owner.gestureDetector.onTouchEvent(ev)) {
      // Do not propagate events handled by our own gesture detector.
      return true;
    }
    else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
      // getItemStep must be positive; zero throws ArithmeticException in the division below.
      int w = owner.getItemStep();
      int scrollX = owner.getScrollX();
      // Rounds to the nearest item, e.g. w 200, scrollX 250 gives (250+100)/200 = 1, scrolling to
      // 200.
      owner.snapIndex = ((scrollX + w / 2) / w);
      int scrollTo = owner.snapIndex * w;
      owner.smoothScrollTo(scrollTo, 0);
      return true;
    }
    else {
      // Let the view handle the event itself.
      return false;
    }
  }

  final SwHorizontalScrollSnap owner;
}
