package unnamed;

import com.garvinex.swords.views.ConfirmDialogListener;

/**
 * Selects the captured item again when the player confirms a retry. Cancel does nothing.
 */
class ItemSelectRetryListener implements ConfirmDialogListener {
    final CombatOverlay owner;
    final GameItem item;

    ItemSelectRetryListener(CombatOverlay combatOverlay, GameItem gameitem) {
        this.owner = combatOverlay;
        this.item = gameitem;
    }

    @Override public void onConfirm() {
        owner.selectItem(item);
    }

    @Override public void cancel() {

    }
}
