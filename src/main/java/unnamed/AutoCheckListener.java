/*
 * Copies the auto check box state into the shared StringUtil.autoMode flag. The flag is set before
 * the overlay's onAutoModeChanged is called.
 */
package unnamed;

import android.view.View;

class AutoCheckListener implements View.OnClickListener {
    final CombatOverlay screen;

    AutoCheckListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        StringUtil.autoMode = screen.autoCheckBox.isChecked();
        screen.onAutoModeChanged();
    }

}
