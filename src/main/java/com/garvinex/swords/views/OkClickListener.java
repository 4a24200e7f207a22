/*
 * Handles the dialog's Create button: it releases the show-once flag, parses the size field, calls
 * the listener with that number and closes the dialog.
 */
package com.garvinex.swords.views;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicBoolean;

final class OkClickListener implements View.OnClickListener {

    final AtomicBoolean shownFlag;
    final SwValueChangeListener callback;
    final EditText sizeField;
    final Dialog dialog;

    OkClickListener(AtomicBoolean shownFlag, SwValueChangeListener callback, EditText sizeField, Dialog dialog) {
        this.shownFlag = shownFlag;
        this.callback = callback;
        this.sizeField = sizeField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        MultiroomCastleDialog.log.d("ok");
        if (shownFlag != null) {
            // The flag is cleared here because dismiss, unlike cancel, does not run the dialog's
            // cancel listener.
            boolean wasSet = shownFlag.getAndSet(false);
            MultiroomCastleDialog.log.e(wasSet, "wasSet false?");
        }
        // Parses the field with Integer.parseInt. Empty or non-numeric text skips the callback,
        // and the dialog still closes because the flag is already cleared.
        int size;
        try {
            // For example, "12" passes 12 and "-3" passes -3; text beyond the int range also
            // throws NumberFormatException and is handled as invalid.
            size = Integer.parseInt(sizeField.getText().toString());
        } catch (NumberFormatException e) {
            MultiroomCastleDialog.log.d("invalid size");
            dialog.dismiss();
            return;
        }
        callback.onValueChanged(size);
        dialog.dismiss();
    }
}
