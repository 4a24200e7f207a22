/*
 * Click handler that forwards every click to the two-button dialog view's onCancel and ignores the
 * clicked view.
 */
package com.garvinex.swords.views;

import android.view.View;

class TwoButtonCancelClickListener implements View.OnClickListener {
    final SwDialogTwoButtonView view;

    TwoButtonCancelClickListener(final SwDialogTwoButtonView view) {
        this.view = view;
    }

    @Override
    public void onClick(final View view) {
        this.view.onCancel();
    }
}
