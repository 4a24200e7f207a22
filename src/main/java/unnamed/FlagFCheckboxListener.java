/*
 * Copies the one-hit-kill checkbox's checked state into StringUtil's global setting on each click.
 */
package unnamed;

import android.view.View;

class FlagFCheckboxListener implements View.OnClickListener {
    final BattleScreen owner;

    FlagFCheckboxListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        StringUtil.setOneHitKill(owner.oneHitKill.isChecked());
    }
}
