/*
 * Click listener that calls openPlayerList on its BattleScreen and keeps no state of its own.
 */
package unnamed;

import android.view.View;

/**
 * Opens the raid player list.
 */
class MultiplayerButtonClickListener implements View.OnClickListener {
    final BattleScreen owner;

    MultiplayerButtonClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.openPlayerList();
    }
}
