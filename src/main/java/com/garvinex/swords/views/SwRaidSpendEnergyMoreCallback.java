/*
 * Callback for the not-enough-energy dialog: accepting opens the store through the raid view, and
 * cancelling does nothing.
 */
package com.garvinex.swords.views;

class SwRaidSpendEnergyMoreCallback implements DialogCallback {
    final SwRaidSpendEnergyClickListener parentClick;

    SwRaidSpendEnergyMoreCallback(SwRaidSpendEnergyClickListener parentClick) { this.parentClick = parentClick; }

    @Override
    public void cancel() {
    }

    @Override
    public void accept() {
        parentClick.raidView.openStore();
    }
}
