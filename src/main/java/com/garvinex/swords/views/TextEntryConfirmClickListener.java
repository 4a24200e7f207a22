/*
 * Click handler for the OK button; it runs the entry's onTextDone, the same call the keyboard Done
 * action makes.
 */
package com.garvinex.swords.views;

import android.view.View;

class TextEntryConfirmClickListener implements View.OnClickListener {

    final SwTextEntry entry;

    TextEntryConfirmClickListener(SwTextEntry entry) {
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        entry.onTextDone();
    }
}
