/*
 * Shows SwHint.drawGestureHint through the battle screen's hint view, under its hintOwner, on
 * every click of the attached view.
 */
package unnamed;

import android.view.View;

/**
 * Explains the basic attack gestures when their icons are tapped.
 */
class BasicGesturesClickListener implements View.OnClickListener {
    final BattleScreen owner;

    BasicGesturesClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.hintView.showHint(owner.hintOwner, SwHint.drawGestureHint);
    }
}
