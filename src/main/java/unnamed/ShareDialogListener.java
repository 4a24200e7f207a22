/*
 * Calls shareMidGame on the owning screen only when the dialog is accepted; cancel does nothing,
 * so a declined share leaves the battle as it was.
 */
package unnamed;

import com.garvinex.swords.views.DialogCallback;

/**
 * Shares a screenshot once the player agrees in the share dialog.
 */
class ShareDialogListener implements DialogCallback {
    final BattleScreen owner;

    ShareDialogListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void accept() {
        owner.shareMidGame();
    }

    @Override
    public void cancel() {
    }
}
