/*
 * Reads the debug checkbox on each click and passes its state to AnimationTimer.setFastForward, so
 * the clock follows the box after every toggle.
 */
package unnamed;

import android.view.View;

/**
 * Debug menu: the super-fast box turns the animation clock's fast forward on or off.
 */
class SuperFastClickListener implements View.OnClickListener {
    final BattleScreen owner;

    SuperFastClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        AnimationTimer.setFastForward(owner.debugSuperFast.isChecked());
    }
}
