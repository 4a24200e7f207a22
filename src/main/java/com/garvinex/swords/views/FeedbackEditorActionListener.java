/*
 * Keyboard action handler for the feedback text field. The Done action sends the feedback through
 * the settings view and is reported as handled; any other action is logged and returns false, so
 * the platform's default handling applies.
 */
package com.garvinex.swords.views;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FeedbackEditorActionListener implements TextView.OnEditorActionListener {

    final SwSettingsView settingsView;

    FeedbackEditorActionListener(SwSettingsView view) { this.settingsView = view; }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = true;
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                settingsView.sendFeedback();
                break;
            default:
                result = false;
                SwSettingsView.log.debug("feedback editor unknown actionId ", actionId);
        }
        return result;
    }
}
