/*
 * Click handler for the OTHER share button: forwards to the container's ShareListener, passing the
 * SwSharingButtons view, and does nothing if no listener is set.
 */
package com.garvinex.swords.views;

import android.view.View;

class OtherShareClickListener implements View.OnClickListener {

    final SwSharingButtons buttons;

    OtherShareClickListener(SwSharingButtons buttons) {
        this.buttons = buttons;
    }

    @Override
    public void onClick(View v) {
        if (buttons.clickListener != null) {
            buttons.clickListener.onShare(buttons, ShareTarget.OTHER);
        }
    }
}
