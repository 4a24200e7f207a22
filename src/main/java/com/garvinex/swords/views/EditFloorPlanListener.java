/*
 * Handles the edit button. An editable floor plan opens the size dialog, whose OK replaces the
 * plan with a generated one. A read-only plan is instead copied under a new random id and made
 * editable.
 */
package com.garvinex.swords.views;

import android.view.View;

import com.garvinex.common.json.SwFloorPlan;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.Uid;

class EditFloorPlanListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;

    EditFloorPlanListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.floorPlan.isEditable()) {
            // A fresh flag on each click means the dialog's show-once guard never blocks this
            // call.
            MultiroomCastleDialog.show(layout.mapView, new AtomicBoolean(false), new RoomChosenCallback(this));

            layout.disableDoorEditing();
            layout.disableRoomEditing();
        }
        else {
            Uid newUid = Uid.randomUid();
            SwFloorPlan newPlan = new SwFloorPlan(layout.floorPlan, newUid);
            newPlan.makeEditable();
            layout.setFloorPlan(newPlan);

            layout.disableDoorEditing();
            layout.disableRoomEditing();
        }
    }
}
