/*
 * Passes a tap on the view it is set on to its BattleScreen's upgradeAnimationStart; the screen is
 * fixed when the listener is built.
 */
package unnamed;

import android.view.View;

/**
 * Starts the sword upgrade animation.
 */
class UpgradeStartClickListener implements View.OnClickListener {
    final BattleScreen owner;

    UpgradeStartClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.upgradeAnimationStart();
    }
}
