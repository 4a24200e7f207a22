/*
 * Cancels the dialog rather than dismissing it, so the dialog's cancel listener runs and can reset
 * state.
 */
package com.garvinex.swords.views;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final Dialog dialog;

    CancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
