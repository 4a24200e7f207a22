package unnamed;

import com.garvinex.swords.views.ConfirmDialogListener;

/**
 * Selects the captured item when the player confirms the dialog. Cancel does nothing.
 */
class ItemSelectConfirmListener implements ConfirmDialogListener {
    final CombatOverlay owner;
    final GameItem item;

    ItemSelectConfirmListener(CombatOverlay combatOverlay, GameItem gameitem) {
        this.owner = combatOverlay;
        this.item = gameitem;
    }

    @Override public void onConfirm() {
        owner.selectItem(item);
    }

    @Override public void cancel() {

    }
}
