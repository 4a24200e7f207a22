/*
 * Timer task that posts the screen's battleRunnable to the UI thread, because TimerTask runs on
 * the timer's own thread.
 */
package unnamed;

import java.util.TimerTask;

class UiUpdateTimerTask extends TimerTask {
    final BattleScreen owner;

    UiUpdateTimerTask(final BattleScreen screen) {
        this.owner = screen;
    }

    @Override public void run() {
        owner.activity.runOnUiThread(owner.battleRunnable);
    }
}
