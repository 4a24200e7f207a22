/*
 * Receives the size parsed by the dialog's Create button and replaces the layout's floor plan with
 * one generated for that size.
 */
package com.garvinex.swords.views;

import unnamed.FloorPlanGenerator;

class RoomChosenCallback implements SwValueChangeListener {

    final EditFloorPlanListener outer;

    RoomChosenCallback(EditFloorPlanListener outer) {
        this.outer = outer;
    }

    @Override
    public void onValueChanged(int value) {
        outer.layout.setFloorPlan(FloorPlanGenerator.generateFloorPlan(value));
    }
}
