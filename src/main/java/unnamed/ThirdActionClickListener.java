/*
 * Calls the overlay's handleThirdAction on every click, whichever view raised it. It holds no
 * other state.
 */
package unnamed;

import android.view.View;

class ThirdActionClickListener implements View.OnClickListener {
    final CombatOverlay screen;

    ThirdActionClickListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.handleThirdAction();
    }
}
