package unnamed;

import com.garvinex.swords.views.DialogChoiceListener;

/**
 * Opens the result popup once the player accepts, passing the flag and slot captured at creation.
 */
class ActionConfirmListener implements DialogChoiceListener {
    final CombatOverlay owner;
    final boolean enabled;
    final int slot;

    ActionConfirmListener(CombatOverlay combatOverlay, boolean flag, int i) {
        this.owner = combatOverlay;
        this.enabled = flag;
        this.slot = i;
    }

    @Override public void onDecline() {

    }

    @Override public void onAccept() {
        // The reward summary is read when the player accepts, not when the listener is built.
        owner.resultPopup.open(owner.activity, owner.opponent, owner.resultContainer, enabled, owner.raidInfo, slot, owner.battleStats, owner.getRewardSummary());
    }
}
