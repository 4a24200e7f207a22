/*
 * Click listener that calls closePlayerListAndStartDrop on its BattleScreen, so a single tap
 * closes the list and starts the drop.
 */
package unnamed;

import android.view.View;

/**
 * Closes the raid player list and collects the drop.
 */
class PlayerListGetLootListener implements View.OnClickListener {
    final BattleScreen owner;

    PlayerListGetLootListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.closePlayerListAndStartDrop();
    }
}
