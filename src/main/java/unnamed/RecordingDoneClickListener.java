/*
 * On click, logs "recordingDone" and then calls the screen's launchMapOrStartRaid.
 */
package unnamed;

import android.view.View;

class RecordingDoneClickListener implements View.OnClickListener {
    final BattleScreen owner;

    RecordingDoneClickListener(BattleScreen screen) {
        this.owner = screen;
    }

    @Override public void onClick(View view) {
        BattleScreen.log.d("recordingDone");
        owner.launchMapOrStartRaid();
    }
}
