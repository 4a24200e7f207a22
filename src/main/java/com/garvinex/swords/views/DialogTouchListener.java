/*
 * Passes touch events straight to SwDialogView.onTouch and returns its answer, which tells Android
 * whether the event was consumed.
 */
package com.garvinex.swords.views;

import android.view.MotionEvent;
import android.view.View;

class DialogTouchListener implements View.OnTouchListener {

    final SwDialogView dialog;

    DialogTouchListener(SwDialogView dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return dialog.onTouch(v, event);
    }
}
