/*
 * Copies the flagHBox checkbox's checked state into StringUtil.setFlagH on each click.
 */
package unnamed;

import android.view.View;

class FlagHCheckboxListener implements View.OnClickListener {
    final BattleScreen owner;

    FlagHCheckboxListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        StringUtil.setFlagH(owner.flagHBox.isChecked());
    }
}
