/*
 * Switches the castle layout to door editing, turns room editing off and unchecks the view toggle
 * button.
 */
package com.garvinex.swords.views;

import android.view.View;

class ResetAndUncheckListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;

    ResetAndUncheckListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.disableRoomEditing();
        layout.enableDoorEditing();
        layout.viewButton.setChecked(false);
    }
}
