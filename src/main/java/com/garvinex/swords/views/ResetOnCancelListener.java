/*
 * Runs when the castle dialog is cancelled, by back press or the Cancel button, and clears the
 * show-once flag so the dialog can be opened again; a null flag is skipped.
 */
package com.garvinex.swords.views;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

final class ResetOnCancelListener implements DialogInterface.OnCancelListener {

    final AtomicBoolean shownFlag;

    ResetOnCancelListener(AtomicBoolean shownFlag) {
        this.shownFlag = shownFlag;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MultiroomCastleDialog.log.d("cancel");
        if (shownFlag != null) {
            boolean wasSet = shownFlag.getAndSet(false);
            MultiroomCastleDialog.log.e(wasSet, "wasSet false?");
        }
    }
}
