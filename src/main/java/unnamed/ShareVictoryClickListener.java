/*
 * On click, asks the battle screen for a screen grab tagged SHARE_VICTORY.
 */
package unnamed;

import android.view.View;

class ShareVictoryClickListener implements View.OnClickListener {
    final BattleScreen owner;

    ShareVictoryClickListener(BattleScreen screen) {
        this.owner = screen;
    }

    @Override public void onClick(View view) {
        owner.requestScreenGrab(ShareAction.SHARE_VICTORY);
    }
}
