package com.garvinex.swords.views;

import unnamed.GameItem;

/** Listener for actions taken in the raid challenge view */
public interface SwRaidChallengeListener {
    /** Called to dismiss the raid challenge view */
    void onDismiss();

    /**
     * Called with the item for the chosen raid.
     */
    void onRaidSelected(GameItem questGold);

    /**
     * Receives the full energy amount selected, committed energy included.
     */
    void onEnergySpent(int energy);

}
