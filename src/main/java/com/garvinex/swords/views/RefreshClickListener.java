/*
 * Forwards a click on its button to the layout's shareEvent method, with no other state change.
 */
package com.garvinex.swords.views;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;

    RefreshClickListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.shareEvent();
    }
}
