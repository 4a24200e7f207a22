/*
 * Posted as a Runnable so that, when it runs, it asks the input method manager to show the soft
 * keyboard for the focused descendant of the given view.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garvinex.swords.SwApplication;

/** Opens the soft keyboard for the view that has the focus inside the given view. */
final class ShowKeyboardRunnable implements Runnable {
    private final View view;

    ShowKeyboardRunnable(final View view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Focus is looked up when the task runs, not when it is built. If nothing inside the view
        // has focus, the view itself is used.
        View focused = view.findFocus();
        InputMethodManager imm = (InputMethodManager) SwApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focused != null ? focused : view, InputMethodManager.SHOW_IMPLICIT);
    }
}
