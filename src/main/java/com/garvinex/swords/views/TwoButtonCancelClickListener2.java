package com.garvinex.swords.views;

import android.view.View;

class TwoButtonCancelClickListener2 implements View.OnClickListener {

    final SwDialogTwoButtonView dialog;

    TwoButtonCancelClickListener2(SwDialogTwoButtonView dialog) {
        this.dialog = dialog;
    }

    /**
     * Sends a click on the bound button to the dialog's onOk.
     */
    @Override
    public void onClick(View v) {
        dialog.onOk();
    }
}
