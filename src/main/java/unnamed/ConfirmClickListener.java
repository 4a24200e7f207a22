/*
 * Calls the overlay's confirm method on every click, whichever view raised it.
 */
package unnamed;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final CombatOverlay screen;

    ConfirmClickListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.confirm();
    }
}
