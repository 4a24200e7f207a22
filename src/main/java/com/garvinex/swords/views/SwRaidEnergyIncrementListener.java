/*
 * Click listener that passes one more than the raid view's current nEnergy to setEnergy; no bound
 * is checked here.
 */
package com.garvinex.swords.views;

import android.view.View;

/** Increments on each click */
class SwRaidEnergyIncrementListener implements View.OnClickListener {
    final SwRaidChallengeView raidView;
    SwRaidEnergyIncrementListener(SwRaidChallengeView raidView) { this.raidView = raidView; }
    public void onClick(View view) {
        raidView.setEnergy(raidView.nEnergy +1);
    }
}
