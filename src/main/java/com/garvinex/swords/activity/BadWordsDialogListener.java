package com.garvinex.swords.activity;

import com.garvinex.swords.views.DialogListener;

/**
 * Listen for the user hitting one of the buttons on the bad words dialog
 */
class BadWordsDialogListener implements DialogListener {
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
    public void onCancel() {
        /* nothing to do */
    }

    @Override
    public void onOk() {
        // let the user edit the rejected name again
        outer.outer.map.screenNameView.editName(outer.outer.screenName);
    }
}
