/*
 * Routes each touch on this view to the TouchController currently installed, and declines the
 * event when none is set. Every constructor registers the view as its own touch listener, while
 * setController and reset swap or clear the target at any time, so one view can serve different
 * controllers in turn.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.Logger;
import unnamed.TouchController;

// A view that forwards its touch events to a swappable controller.
public class Sw3DControllerView extends View implements View.OnTouchListener {
  private static final Logger log = new Logger(Sw3DControllerView.class);
  private TouchController controller;

  public void setController(TouchController controller) {
    this.controller = controller;
  }

  public Sw3DControllerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public Sw3DControllerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public Sw3DControllerView(Context context) {
    super(context);
    init();
  }

  public void reset() {
    controller = null;
  }

  private void init() {
    setOnTouchListener(this); // Attaches as primary touch listener.
  }

  @Override
  public boolean onTouch(View view, MotionEvent ev) {
    return (controller != null) ? controller.onTouch(this, ev) : false;
  }
}
