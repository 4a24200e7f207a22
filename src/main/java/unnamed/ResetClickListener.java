/*
 * On each click, first resets the overlay, then marks the INTRO hint as shown.
 */
package unnamed;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final CombatOverlay screen;

    ResetClickListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.resetScreen();
        Hint.INTRO.markShown();
    }
}
