package unnamed;

import android.view.View;

/**
 * Leaves the overlay when recording is done.
 */
class RecordingDoneClickListener implements View.OnClickListener {
    final CombatOverlay owner;

    RecordingDoneClickListener(CombatOverlay combatOverlay) {
        this.owner = combatOverlay;
    }

    @Override public void onClick(View view) {
        CombatOverlay.log.d("recordingDone");
        owner.exit();
    }
}
