/*
 * Ok button handler for dialogs from DialogUtil.showAny, mirroring PopupCancelListener. It
 * releases the shown flag, closes the editor callback, calls accept, and then dismisses the
 * dialog.
 */
package com.garvinex.swords.views;

import android.app.Dialog;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

final class PopupOkClickListener implements View.OnClickListener {
    final CharSequence message;
    final AtomicBoolean shown;
    final EffectEditorCallback dialogListener;
    final DialogCallback callback;
    final Dialog dialog;

    PopupOkClickListener(final CharSequence message, final AtomicBoolean shown,
                         final EffectEditorCallback dialogListener, final DialogCallback callback,
                         final Dialog dialog) {
        this.message = message;
        this.shown = shown;
        this.dialogListener = dialogListener;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        DialogUtil.log.debug("ok ", message);
        if (shown != null) {
            boolean wasSet = shown.getAndSet(false);
            DialogUtil.log.assertTrue(wasSet, "wasSet false?");
        }
        if(dialogListener != null)
            dialogListener.onClose();
        callback.accept();
        // dismiss() is used instead of cancel(), so the cancel listener does not also fire and
        // callback.cancel() never follows accept().
        dialog.dismiss();
    }
}
