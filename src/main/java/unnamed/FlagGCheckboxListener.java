/*
 * Copies the no-damage checkbox's checked state into StringUtil's global setting on each click.
 */
package unnamed;

import android.view.View;

class FlagGCheckboxListener implements View.OnClickListener {
    final BattleScreen owner;

    FlagGCheckboxListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        StringUtil.setNoDamage(owner.noDamage.isChecked());
    }
}
