package unnamed;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and posts the UI update to the UI thread.
 */
class UiUpdateTimerTask extends TimerTask {
    final CombatOverlay owner;

    UiUpdateTimerTask(final CombatOverlay combatOverlay) {
        this.owner = combatOverlay;
    }

    @Override public void run() {
        // View changes must run on the UI thread, so the work is posted there instead of being
        // done here.
        owner.activity.runOnUiThread(owner.uiUpdateRunnable);
    }
}
