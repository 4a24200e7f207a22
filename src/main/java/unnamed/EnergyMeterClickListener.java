/*
 * Click listener that forwards a tap on its view to the owning BattleScreen's clickEnergyMeter and
 * keeps no other state.
 */
package unnamed;

import android.view.View;

/**
 * Uses the power-up when the energy meter is tapped.
 */
class EnergyMeterClickListener implements View.OnClickListener {
    final BattleScreen owner;

    EnergyMeterClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.clickEnergyMeter();
    }
}
