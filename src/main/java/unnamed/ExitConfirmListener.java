package unnamed;

import com.garvinex.swords.views.DialogCallback;

/**
 * Handles the answer to the exit confirmation dialog.
 */
class ExitConfirmListener implements DialogCallback {
    final BattleScreen owner;

    ExitConfirmListener(BattleScreen screen) {
        this.owner = screen;
    }

    @Override public void accept() {
        // If the game-over view is already open, the battle has already ended, so the quit is not
        // recorded a second time.
        if(!owner.gameOverView.isShown())
            owner.quitCombat();
        BattleScreen.log.d("confirmed exit");
        owner.launchMap();
    }

    @Override public void cancel() {

    }
}
