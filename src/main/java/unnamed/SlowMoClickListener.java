/*
 * Sets the global slowMo flag from the checkbox before calling updateTimeScale, so the update sees
 * the new value; swapping the two calls would apply the old state.
 */
package unnamed;

import android.view.View;

/**
 * Debug menu: the slow-motion box sets the global flag, then the battle time scale follows it.
 */
class SlowMoClickListener implements View.OnClickListener {
    final BattleScreen owner;

    SlowMoClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        StringUtil.slowMo = owner.slowMo.isChecked();
        owner.updateTimeScale();
    }
}
