package unnamed;

import android.view.View;

/**
 * Shares the victory through the owner's share handling.
 */
class ShareVictoryClickListener implements View.OnClickListener {
    final CombatOverlay owner;

    ShareVictoryClickListener(CombatOverlay combatOverlay) {
        this.owner = combatOverlay;
    }

    @Override public void onClick(View view) {
        owner.share(ShareAction.SHARE_VICTORY);
    }
}
