/*
 * Click handler that forwards any click to the two-button dialog view's onOk.
 */
package com.garvinex.swords.views;

import android.view.View;

class TwoButtonOkClickListener implements View.OnClickListener {

    final SwDialogTwoButtonView dialog;

    TwoButtonOkClickListener(SwDialogTwoButtonView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onOk();
    }
}
