package unnamed;

import android.view.View;

/**
 * Shares a screenshot in the middle of a battle.
 */
class ShareButtonClickListener implements View.OnClickListener {
    final BattleScreen owner;

    ShareButtonClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.shareMidGame();
    }
}
