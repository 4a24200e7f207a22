/*
 * Switches the castle layout to room editing, turns door editing off and unchecks the view toggle
 * button.
 */
package com.garvinex.swords.views;

import android.view.View;

class ClearAndUncheckListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;

    ClearAndUncheckListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.enableRoomEditing();
        layout.disableDoorEditing();
        layout.viewButton.setChecked(false);
    }
}
