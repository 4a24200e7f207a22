/*
 * Resets the battle when the player confirms the difficulty-change prompt; declining leaves the
 * battle running as it was.
 */
package unnamed;

import com.garvinex.swords.views.ConfirmCallbacks;

class DifficultyConfirmListener implements ConfirmCallbacks {
    final DifficultyListener owner;


    DifficultyConfirmListener(DifficultyListener listener) {
        owner = listener;
    }


    @Override
    public void onConfirm() {
        owner.owner.resetBattle();
    }

    @Override
    public void cancel() {
    }
}
