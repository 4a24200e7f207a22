package unnamed;

import com.garvinex.swords.views.ConfirmDialogListener;

/**
 * Handles the answer to the exit confirmation dialog.
 */
class ExitConfirmListener implements ConfirmDialogListener {
    final CombatOverlay owner;

    ExitConfirmListener(CombatOverlay combatOverlay) {
        this.owner = combatOverlay;
    }

    @Override public void onConfirm() {
        // If the result popup is already open, the battle has already ended, so endBattle is not
        // called a second time.
        if(!owner.resultPopup.isShowing())
            owner.endBattle();
        CombatOverlay.log.d("confirmed exit");
        owner.exit();
    }

    @Override public void cancel() {

    }
}
