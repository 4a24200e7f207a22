/*
 * Restarts the battle directly on click, with no confirmation step in between.
 */
package unnamed;

import android.view.View;

class RestartClickListener implements View.OnClickListener {

    final BattleScreen owner;

    RestartClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.restartBattle();
    }
}
