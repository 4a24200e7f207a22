/*
 * Turns raw touches on one view into a pressed highlight and into clicks. It writes touchActive
 * and pressed on the shared SwButtonHelper and invalidates the view when pressed flips. On a
 * release inside the view it fires performClick or performLongClick itself, because every event is
 * consumed here and the view's own click handling never runs.
 */
package com.garvinex.swords.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class ButtonTouchListener implements View.OnTouchListener {

    final SwButtonHelper helper;
    final View view;

    ButtonTouchListener(SwButtonHelper helper, View view) {
        this.helper = helper;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SwButtonHelper.log.assertTrue(v == view, "v != buttonView");
        final Rect rect = new Rect();
        // The drawing rect is in the view's own coordinates, the same space as event.getX and
        // getY, so the rounded touch point can be tested against it directly.
        view.getDrawingRect(rect);
        final float x = event.getX();
        final float y = event.getY();
        final boolean inside = rect.contains(Math.round(x), Math.round(y));
        boolean consumed = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                helper.touchActive = true;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                helper.touchActive = false;
                // Only a release that lands inside the bounds counts as a tap; dragging out and
                // lifting gives no click.
                consumed = inside;
                break;
        }
        boolean oldPressedState = helper.pressed;
        // The highlight is on only while the touch is active and inside, and the view is redrawn
        // only when that state flips, not on every move.
        helper.pressed = inside && helper.touchActive;
        if (helper.pressed != oldPressedState) {
            view.invalidate();
        }
        if (consumed) {
            // A press held 2000 ms or more goes to performLongClick when the view is
            // long-clickable: down at 0 and up at 2500 is a long click, while up at 1500 is a
            // plain click.
            final long supportedLongTapMs = 2000;
            if (!view.isEnabled() || !view.isShown()) {
                SwButtonHelper.log.warn("Ignoring click while disabled: isEnabled ", v.isEnabled(),
                          " isShown ", v.isShown());
            } else if (event.getEventTime() - event.getDownTime() >= supportedLongTapMs
                       && view.isLongClickable()) {
                // If no long-click handler takes the event, it falls back to a normal click so the
                // tap is not lost.
                if (!view.performLongClick()) {
                    view.performClick();
                }
            } else {
                view.performClick();
            }
        }
        // Consuming ACTION_DOWN is what keeps the later move and up events coming to this
        // listener.
        return true; // Consume touch event
    }
}
