/*
 * Calls the overlay's handleSecondAction on every click, whichever view raised it. It holds no
 * other state.
 */
package unnamed;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {
    final CombatOverlay screen;

    SecondActionClickListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.handleSecondAction();
    }
}
