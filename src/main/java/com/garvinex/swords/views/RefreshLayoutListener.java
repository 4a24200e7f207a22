/*
 * Turns off both door editing and room editing on the castle layout, leaving the view toggle as it
 * is.
 */
package com.garvinex.swords.views;

import android.view.View;

class RefreshLayoutListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;

    RefreshLayoutListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.disableDoorEditing();
        layout.disableRoomEditing();
    }
}
