/*
 * Dialog callback whose accept passes the item captured at construction to the screen's useItem;
 * cancel does nothing.
 */
package unnamed;

import com.garvinex.swords.views.DialogCallback;

class ItemSelectConfirmListener implements DialogCallback {
    final BattleScreen owner;
    final GameItem item;

    ItemSelectConfirmListener(BattleScreen screen, GameItem gameitem) {
        this.owner = screen;
        this.item = gameitem;
    }

    @Override public void accept() {
        owner.useItem(item);
    }

    @Override public void cancel() {

    }
}
