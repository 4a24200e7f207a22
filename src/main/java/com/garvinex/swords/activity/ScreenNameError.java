package com.garvinex.swords.activity;

import android.view.View;

import com.garvinex.swords.R;

import unnamed.ErrorCause;
import unnamed.ServiceException;

/**
 * Expose server errors for a screen name update to the user
 */
class ScreenNameError implements Runnable {
    /**
     * Enclosing instance
     */
    final ScreenNameCallback outer;

    /**
     * Server response to examine
     */
    final ServiceException response;

    /**
     * Standard constructor
     *
     * @param outer    outer object
     * @param response server response
     */
    ScreenNameError(ScreenNameCallback outer, ServiceException response) {
        this.outer = outer;
        this.response = response;
    }

    @Override
    public void run() {
        outer.map.busyIndicator.setVisibility(View.INVISIBLE);
        // Only SERVER_STRING_REJECTED gets the bad-words dialog; any other cause takes the generic
        // path.
        if (response.cause == ErrorCause.SERVER_STRING_REJECTED) {
            outer.map.log.debug("server osnes ", response);
            outer.map.logMessage("/raid/rejectedScreenName");
            // server rejected the name, so show a special dialog
            outer.map.screenNameView.addBadWord(outer.screenName);
            // The dialog listener reaches the requested name through this runnable's outer
            // callback.
            outer.map.dialogView.showOkDialog(null, R.string.screen_name_bad_words, null, new BadWordsDialogListener(this));
        } else {
            // any other error is shown as a generic server error
            outer.map.screenNameView.hideEditor();
            outer.map.showServerError(response);
        }
    }
}
