package com.garvinex.swords.activity;

import com.garvinex.swords.views.DialogCallback;

/**
 * Listen for the user hitting one of the buttons on the bad words dialog
 */
class BadWordsDialogListener implements DialogCallback {
    /**
     * Enclosing instance
     */
    final ScreenNameError outer;

    /**
     * Standard constructor
     *
     * @param outer outer object
     */
    BadWordsDialogListener(ScreenNameError outer) {
        this.outer = outer;
    }

    @Override
    public void cancel() {
        /* nothing to do */
    }

    @Override
    public void accept() {
        // let the user edit the rejected name again
        outer.outer.map.screenNameView.showEditor(outer.outer.screenName);
    }
}
