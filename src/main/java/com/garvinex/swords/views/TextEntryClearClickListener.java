/*
 * Click handler for the clear button; it runs the entry's onCancel rather than clearing the text
 * itself.
 */
package com.garvinex.swords.views;

import android.view.View;

class TextEntryClearClickListener implements View.OnClickListener {

    final SwTextEntry entry;

    TextEntryClearClickListener(SwTextEntry entry) {
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        entry.onCancel();
    }
}
