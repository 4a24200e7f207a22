/*
 * Click listener that passes one less than the raid view's current nEnergy to setEnergy; no bound
 * is checked here.
 */
package com.garvinex.swords.views;

import android.view.View;

/** decrements on each click */
class SwRaidEnergyDecrementListener implements View.OnClickListener {
    final SwRaidChallengeView raidView;
    SwRaidEnergyDecrementListener(SwRaidChallengeView raidView) {this.raidView = raidView; }
    public void onClick(View view) {
        raidView.setEnergy(raidView.nEnergy -1);
    }
}
