/*
 * Each onOpen calls incrementPause and each onClose decrementPause on the battle scene, so every
 * open must be matched by one close for the calls to balance.
 */
package unnamed;

import com.garvinex.swords.views.EffectEditorCallback;

/**
 * Pauses the battle while a hint or dialog is open over it, and resumes it when it closes.
 */
class CombatHintOwner implements EffectEditorCallback {
    final BattleScreen owner;

    CombatHintOwner(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onOpen() {
        owner.battleScene.incrementPause();
    }

    @Override
    public void onClose() {
        owner.battleScene.decrementPause();
    }
}
