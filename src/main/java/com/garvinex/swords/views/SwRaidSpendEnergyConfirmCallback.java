package com.garvinex.swords.views;

/** Dismisses the raid view when the dialog is confirmed */
class SwRaidSpendEnergyConfirmCallback implements DialogCallback {
    /**
     * Dismisses the raid view once the raid is over.
     */
    final SwRaidSpendEnergyClickListener parentClick;
    SwRaidSpendEnergyConfirmCallback(SwRaidSpendEnergyClickListener parentClick) { this.parentClick = parentClick; }
    /**
     * Nothing happens on cancel.
     */
    @Override
    public void cancel() {
    }

    @Override
    public void accept() {
        parentClick.raidView.dismiss();
    }
}
