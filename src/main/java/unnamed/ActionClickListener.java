/*
 * Click handler that shows the ACTION_INFO hint over the overlay's root view, whichever view was
 * actually clicked.
 */
package unnamed;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final CombatOverlay owner;

    ActionClickListener(CombatOverlay combatOverlay) {
        this.owner = combatOverlay;
    }

    @Override public void onClick(final View view) {
        owner.hintPopup.show(owner.rootView, HintType.ACTION_INFO);
    }
}
