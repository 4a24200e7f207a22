package unnamed;

import com.garvinex.swords.views.DismissCallback;

/**
 * Resumes the battle once the settings view is closed.
 */
class SettingsCloseListener implements DismissCallback {
    final BattleScreen owner;

    SettingsCloseListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onDismiss() {
        owner.battleScene.decrementPause();
    }
}
