/*
 * Passes a tap on the view it is set on to its BattleScreen's upgradeOK, ignoring which view was
 * tapped.
 */
package unnamed;

import android.view.View;

/**
 * Ends the sword upgrade.
 */
class UpgradeDoneClickListener implements View.OnClickListener {
    final BattleScreen owner;

    UpgradeDoneClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.upgradeOK();
    }
}
