/*
 * Hands every click, whatever the view, to the owning BattleScreen's openSettings.
 */
package unnamed;

import android.view.View;

/**
 * Opens the settings view over the battle.
 */
class SettingsButtonClickListener implements View.OnClickListener {
    final BattleScreen owner;

    SettingsButtonClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.openSettings();
    }
}
