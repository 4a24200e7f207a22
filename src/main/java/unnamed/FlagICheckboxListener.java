/*
 * Copies the one-hit-suicide checkbox's checked state into StringUtil's global setting on each
 * click.
 */
package unnamed;

import android.view.View;

class FlagICheckboxListener implements View.OnClickListener {
    final BattleScreen owner;

    FlagICheckboxListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        StringUtil.setOneHitSuicide(owner.oneHitSuicide.isChecked());
    }
}
