package unnamed;

import com.garvinex.swords.views.EffectEditorCallback;

/**
 * Opens the game-over view once the hint shown before it closes, passing the flag and XP captured
 * at creation.
 */
class ActionConfirmListener implements EffectEditorCallback {
    final BattleScreen owner;
    final boolean enabled;
    final int slot;

    ActionConfirmListener(BattleScreen screen, boolean flag, int i) {
        this.owner = screen;
        this.enabled = flag;
        this.slot = i;
    }

    @Override public void onOpen() {

    }

    @Override public void onClose() {
        // The unused required items are read when the hint closes, not when the listener is built.
        owner.gameOverView.showResults(owner.activity, owner.battle, owner.gameOverListener, enabled, owner.earnedXp, slot,
                owner.startedWithRequiredItems, owner.unusedRequiredItems());
    }
}
