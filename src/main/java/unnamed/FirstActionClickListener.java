/*
 * Calls the overlay's handleFirstAction on every click, whichever view raised it. It holds no
 * other state.
 */
package unnamed;

import android.view.View;

class FirstActionClickListener implements View.OnClickListener {
    final CombatOverlay screen;

    FirstActionClickListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.handleFirstAction();
    }
}
