/*
 * Click handler that cancels its dialog, so the dialog's cancel listener runs just as it would for
 * a back press.
 */
package com.garvinex.swords.views;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    final Dialog dialog;

    DialogDismissClickListener(final Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        dialog.cancel();
    }
}
