/*
 * Hands every click to the owning BattleScreen, which asks for confirmation through
 * showDialogShare.
 */
package unnamed;

import android.view.View;

/**
 * Asks whether to share a screenshot in the middle of a battle.
 */
class ShareButtonClickListener implements View.OnClickListener {
    final BattleScreen owner;

    ShareButtonClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.showDialogShare();
    }
}
