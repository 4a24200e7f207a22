/*
 * Shows the special-click hint through the screen's hint view on every tap, with the screen's
 * hintOwner as its owner.
 */
package unnamed;

import android.view.View;

/**
 * Explains the special attack gestures when their icons are tapped.
 */
class SpecialGesturesClickListener implements View.OnClickListener {
    final BattleScreen owner;

    SpecialGesturesClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.hintView.showHint(owner.hintOwner, SwHint.drawSpecialClickHint);
    }
}
