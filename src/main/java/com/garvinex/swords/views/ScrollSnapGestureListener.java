/*
 * Turns horizontal flings on the snapping scroll view into moves of one item. A fling to the left
 * increases snapIndex and a fling to the right decreases it, each kept within 0 and the last item
 * index. The view then smooth-scrolls to snapIndex times the item step.
 */
package com.garvinex.swords.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScrollSnapGestureListener extends GestureDetector.SimpleOnGestureListener {
  ScrollSnapGestureListener(SwHorizontalScrollSnap view) {
    super();
    owner = view;
  }

  @Override
  public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
    boolean result = false;

    // Without both motion events the fling can't be measured, so it is reported as unhandled.
    if (event1 == null || event2 == null) {
      SwHorizontalScrollSnap.log.f("Got null for event1 or event2");
      return false;
    }

    try {
      int w = owner.getItemStep();
      // A fling counts only when the finger moved more than 5 pixels and the horizontal speed is
      // above 300. For example, with 4 items, snapIndex 3 and a step of 200, a left fling keeps
      // index 3 and scrolls to 600.
      if (event1.getX() - event2.getX() > 5 && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
        owner.snapIndex = (owner.snapIndex < owner.items.size() - 1 ? owner.snapIndex + 1 : owner.items.size() - 1);
        int scrollTo = owner.snapIndex * w;
        owner.smoothScrollTo(scrollTo, 0);
        result = true;
      }
      else if (event2.getX() - event1.getX() > 5 && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
        owner.snapIndex = (owner.snapIndex > 0 ? owner.snapIndex - 1 : 0);
        int scrollTo = owner.snapIndex * w;
        owner.smoothScrollTo(scrollTo, 0);
        result = true;
      }
    }
    catch (Exception exc) {
      SwHorizontalScrollSnap.log.h("There was an error processing the Fling event:" + exc.getMessage());
    }

    return result;
  }

  private static final int SWIPE_VELOCITY_THRESHOLD = 300;

  final SwHorizontalScrollSnap owner;
}
