/*
 * Flips the panel flag from its current visibility, not a stored state, then has the screen
 * refresh its debug UI, always passing true.
 */
package unnamed;

import android.view.View;

/**
 * The debug button opens or closes the debug panel.
 */
class DebugButtonClickListener implements View.OnClickListener {
    final BattleScreen owner;

    DebugButtonClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        StringUtil.setDebugPanelEnabled(!StringUtil.isDebugPanelVisible());
        owner.showDebugUI(true);
    }
}
