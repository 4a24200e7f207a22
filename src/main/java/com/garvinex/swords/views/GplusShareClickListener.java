/*
 * Click handler for the GPLUS share button: forwards to the container's ShareListener, passing the
 * SwSharingButtons view rather than the tapped one, and does nothing if no listener is set.
 */
package com.garvinex.swords.views;

import android.view.View;

class GplusShareClickListener implements View.OnClickListener {

    final SwSharingButtons buttons;

    GplusShareClickListener(SwSharingButtons buttons) {
        this.buttons = buttons;
    }

    @Override
    public void onClick(View v) {
        if (buttons.clickListener != null) {
            buttons.clickListener.onShare(buttons, ShareTarget.GPLUS);
        }
    }
}
