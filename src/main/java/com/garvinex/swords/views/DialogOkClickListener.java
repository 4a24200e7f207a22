/*
 * Sends OK-button clicks to SwDialogView.onOk only while the dialog reports itself visible; other
 * clicks are logged and dropped.
 */
package com.garvinex.swords.views;

import android.view.View;

class DialogOkClickListener implements View.OnClickListener {

    final SwDialogView dialog;

    DialogOkClickListener(SwDialogView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isDialogVisible()) {
            dialog.onOk();
        } else {
            SwDialogView.log.warn("ignored buttonOK click, dialog not shown");
        }
    }
}
