/*
 * Wraps a ShareListener so that choosing a share target first hides the two-button dialog, then
 * passes the same view and target on to the delegate.
 */
package com.garvinex.swords.views;

import android.view.View;

class ForwardingDialogListener implements ShareListener {

    final SwDialogTwoButtonView dialog;
    final ShareListener delegate;

    ForwardingDialogListener(SwDialogTwoButtonView dialog, ShareListener delegate) {
        this.dialog = dialog;
        this.delegate = delegate;
    }

    @Override
    public void onShare(View view, ShareTarget target) {
        dialog.hide();
        delegate.onShare(view, target);
    }

}
