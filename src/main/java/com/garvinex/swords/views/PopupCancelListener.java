/*
 * Cancel handler for dialogs built by DialogUtil.showAny. It clears the shared shown flag and
 * asserts that it was set, closes the editor callback if there is one, and then calls the dialog
 * callback's cancel.
 */
package com.garvinex.swords.views;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

final class PopupCancelListener implements DialogInterface.OnCancelListener {
    final CharSequence message;
    final AtomicBoolean shown;
    final EffectEditorCallback dialogListener;
    final DialogCallback callback;

    PopupCancelListener(final CharSequence message, final AtomicBoolean shown,
                        final EffectEditorCallback dialogListener, final DialogCallback callback) {
        this.message = message;
        this.shown = shown;
        this.dialogListener = dialogListener;
        this.callback = callback;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        DialogUtil.log.debug("cancel ", message);
        // The flag should still be true at this point. A false value means it was cleared
        // elsewhere while this dialog was open.
        if (shown != null) {
            boolean wasSet = shown.getAndSet(false);
            DialogUtil.log.assertTrue(wasSet, "wasSet false?");
        }
        if(dialogListener != null)
            dialogListener.onClose();
        callback.cancel();
    }
}
