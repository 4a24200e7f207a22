/*
 * Restarts the battle when the player confirms the prompt; cancelling does nothing and leaves the
 * battle as it was.
 */
package unnamed;

import com.garvinex.swords.views.ConfirmCallbacks;

class RestartConfirmListener implements ConfirmCallbacks {
    final BattleScreen owner;

    RestartConfirmListener(BattleScreen bs) {
        owner = bs;
    }

    @Override
    public void onConfirm() {
        owner.restartBattle();
    }

    @Override
    public void cancel() {
    }
}
