/*
 * Copies the unlock-all checkbox's checked state into StringUtil's global setting on each click.
 */
package unnamed;

import android.view.View;

class FlagJCheckboxListener implements View.OnClickListener {
    final BattleScreen owner;

    FlagJCheckboxListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        StringUtil.setUnlockAll(owner.unlockAllBox.isChecked());
    }
}
