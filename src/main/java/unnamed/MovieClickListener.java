/*
 * Each tap toggles AnimationTimer's frame capture, using isCapturing to choose between start and
 * stop.
 */
package unnamed;

import android.view.View;

/**
 * Debug menu: the movie button starts a frame capture, or stops the one running.
 */
class MovieClickListener implements View.OnClickListener {
    final BattleScreen owner;

    MovieClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        if (AnimationTimer.isCapturing()) {
            AnimationTimer.stopCapture();
        } else {
            AnimationTimer.startCapture();
        }
    }
}
