/*
 * Forwards every seek bar progress change straight to the battle scene as the playback frame.
 */
package unnamed;

import android.widget.SeekBar;

/**
 * Shows the replay frame the seek bar points at.
 */
class RecordingSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final BattleScreen owner;

    RecordingSeekBarListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic setProgress calls alike, because fromUser is
        // not checked.
        owner.battleScene.setPlaybackFrame(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
