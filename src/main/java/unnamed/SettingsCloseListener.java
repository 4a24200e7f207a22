/*
 * Serves both as the settings view's dismiss callback and as the callback of the dialog it then
 * opens, so one instance carries the flow from closing settings to the player's choice.
 */
package unnamed;

import com.garvinex.swords.R;
import com.garvinex.swords.views.DialogCallback;
import com.garvinex.swords.views.DismissCallback;

/**
 * The settings view calls this when the difficulty was changed during a battle: the player may
 * restart the quest with the new difficulty, or finish it without the change.
 */
class SettingsCloseListener implements DismissCallback, DialogCallback {
    final BattleScreen owner;

    SettingsCloseListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onDismiss() {
        // Passes this as the dialog callback: accept below restarts the quest, and cancel changes
        // nothing.
        owner.dialogView.showOkCancelDialogWithLabels(owner.hintOwner, R.string.difficulty_changed, null, this,
                R.string.restart_quest, R.string.finish_without_change);
    }

    @Override
    public void accept() {
        owner.restartQuest();
    }

    @Override
    public void cancel() {
    }
}
