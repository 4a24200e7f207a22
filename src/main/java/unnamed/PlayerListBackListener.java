/*
 * Click listener that calls closePlayerList on its BattleScreen and keeps no state of its own.
 */
package unnamed;

import android.view.View;

/**
 * Closes the raid player list.
 */
class PlayerListBackListener implements View.OnClickListener {
    final BattleScreen owner;

    PlayerListBackListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.closePlayerList();
    }
}
