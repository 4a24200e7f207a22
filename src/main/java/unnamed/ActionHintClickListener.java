/*
 * Click handler that opens the ACTION_HINT popup over the overlay's root view and ignores which
 * view was clicked.
 */
package unnamed;

import android.view.View;

class ActionHintClickListener implements View.OnClickListener {
    final CombatOverlay owner;

    ActionHintClickListener(CombatOverlay combatOverlay) {
        this.owner = combatOverlay;
    }

    @Override public void onClick(final View view) {
        owner.hintPopup.show(owner.rootView, HintType.ACTION_HINT);
    }
}
