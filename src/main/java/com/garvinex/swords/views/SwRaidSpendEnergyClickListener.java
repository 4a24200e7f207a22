package com.garvinex.swords.views;

import android.view.View;

import com.garvinex.swords.R;

import unnamed.CombatEnergy;
import unnamed.NetworkTime;
import unnamed.NtpClock;

/** Spends the specified amount of energy on the raid, or shows an alert when the raid is over or not enough energy is available */
class SwRaidSpendEnergyClickListener implements View.OnClickListener {
    final SwRaidChallengeView raidView;
    SwRaidSpendEnergyClickListener(SwRaidChallengeView raidView) { this.raidView = raidView; }

    /** Checks that the raid is still open and that enough energy is available before spending it */
    public void onClick(View view) {
        // A null listener means the energy was already spent or nobody is listening, so the view
        // is simply hidden.
        if (raidView.listener != null) {
            final NetworkTime now = NtpClock.getNetworkTime();
            // A finished raid counts as won; the won message takes priority over the escaped
            // message.
            boolean won = raidView.raid.isFinished();
            boolean escaped = raidView.raid.isExpired(now);
            if (won || escaped) {
                DialogUtil.showDialog(raidView.activity,
                        null, won ? R.string.raid_already_won : R.string.raid_boss_escaped,
                        null, R.string.go_to_map, 0,
                        new SwRaidSpendEnergyConfirmCallback(this));
            } else {
                final int availableEnergy = CombatEnergy.getInstance().getNUnusedAt(now);
                // Only the energy beyond what is already committed must be available; for example
                // 10 requested with 4 committed needs 6.
                if (availableEnergy < raidView.nEnergy-raidView.baseEnergy) {
                    //confirming the dialog opens the energy shop
                    DialogUtil.showDialog(raidView.activity,null,R.string.not_enough_energy,
                            null,R.string.get_more_energy, android.R.string.cancel,
                            new SwRaidSpendEnergyMoreCallback(this));
                } else {
                    raidView.listener.onEnergySpent(raidView.nEnergy);
                    // Clearing the listener keeps a second tap from spending the energy again.
                    raidView.listener = null;
                    raidView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            raidView.setVisibility(View.INVISIBLE);
        }
    }
}
