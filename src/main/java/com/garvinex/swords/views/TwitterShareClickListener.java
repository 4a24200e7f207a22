/*
 * Click handler for the TWITTER share button: forwards to the container's ShareListener, passing
 * the SwSharingButtons view, and does nothing if no listener is set.
 */
package com.garvinex.swords.views;

import android.view.View;

class TwitterShareClickListener implements View.OnClickListener {

    final SwSharingButtons buttons;

    TwitterShareClickListener(SwSharingButtons buttons) {
        this.buttons = buttons;
    }

    @Override
    public void onClick(View v) {
        if (buttons.clickListener != null) {
            buttons.clickListener.onShare(buttons, ShareTarget.TWITTER);
        }
    }
}
