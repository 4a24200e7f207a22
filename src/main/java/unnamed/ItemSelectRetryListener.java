/*
 * Behaves the same as the confirm listener: accepting calls useItem with the stored item, and
 * cancelling changes nothing.
 */
package unnamed;

import com.garvinex.swords.views.DialogCallback;

class ItemSelectRetryListener implements DialogCallback {
    final BattleScreen owner;
    final GameItem item;

    ItemSelectRetryListener(BattleScreen screen, GameItem gameitem) {
        this.owner = screen;
        this.item = gameitem;
    }

    @Override public void accept() {
        owner.useItem(item);
    }

    @Override public void cancel() {

    }
}
