/*
 * Runs the entry's optional filter over the text after every edit. It either rewrites the field
 * with the sanitized text or, when nothing changes, asks the entry to validate it.
 */
package com.garvinex.swords.views;

import android.text.Editable;
import android.text.TextWatcher;

class FilteringTextWatcher implements TextWatcher {

    final SwTextEntry entry;

    FilteringTextWatcher(SwTextEntry entry) {
        this.entry = entry;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String oldText = s.toString();
        String newText;
        if (entry.filter != null) {
            newText = entry.filter.sanitize(oldText);
        } else {
            newText = oldText;
        }
        if (!oldText.equals(newText)) {
            // Replacing the Editable fires this watcher again, and validation happens on a pass
            // where sanitize leaves the text as it is.
            s.replace(0, s.length(), newText, 0, newText.length());
        } else {
            entry.validate(oldText, true);
        }
    }
}
