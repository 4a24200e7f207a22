/*
 * Forwards every click to the combat overlay's handleAction, whichever view raised it.
 */
package unnamed;

import android.view.View;

class ActionClickListener2 implements View.OnClickListener {
    final CombatOverlay screen;

    ActionClickListener2(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
    screen.handleAction();
    }

}
