/*
 * Routes a click on a dialog's middle button to SwDialogTwoButtonView.onMid; the clicked View
 * argument is ignored in favour of the stored dialog view.
 */
package com.garvinex.swords.views;

import android.view.View;

class TwoButtonMidClickListener implements View.OnClickListener {
    final SwDialogTwoButtonView view;

    TwoButtonMidClickListener(final SwDialogTwoButtonView view) {
        this.view = view;
    }

    @Override
    public void onClick(final View view) {
        // Forwards the middle button's click to the owning dialog view.
        this.view.onMid();
    }
}
