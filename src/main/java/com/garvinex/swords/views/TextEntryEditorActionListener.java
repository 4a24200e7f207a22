/*
 * Keyboard action handler for the entry's text field. Done submits through onTextDone, and other
 * actions are logged and left to the platform.
 */
package com.garvinex.swords.views;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class TextEntryEditorActionListener implements TextView.OnEditorActionListener {

    final SwTextEntry entry;

    TextEntryEditorActionListener(SwTextEntry entry) {
        this.entry = entry;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = true;
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                // Done submits only when the field is shown and enabled and the OK button is
                // enabled, so the keyboard cannot submit what the OK button could not; a blocked
                // Done still returns true.
                if (entry.editText.isShown() &&
                    entry.editText.isEnabled() &&
                    entry.okButton.isEnabled()) {
                    entry.onTextDone();
                }
                break;
            default:
                result = false;
                SwTextEntry.log.debug("editText unknown actionId ", actionId);
        }
        return result;
    }
}
