/*
 * Forwards each click, whatever view it came from, to the battle screen given at construction.
 */
package unnamed;

import android.view.View;

/**
 * Opens the store from the battle.
 */
class StoreButtonClickListener implements View.OnClickListener {
    final BattleScreen owner;

    StoreButtonClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is not passed on; openStore always gets null.
        owner.openStore(null);
    }
}
