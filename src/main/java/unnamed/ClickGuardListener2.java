/*
 * Passes a click on to handleScreenTap with a null argument only while neither the hint popup nor
 * the menu popup is showing.
 */
package unnamed;

import android.view.View;

class ClickGuardListener2 implements View.OnClickListener {
    final CombatOverlay owner;

    ClickGuardListener2(CombatOverlay combatOverlay) {
        this.owner = combatOverlay;
    }

    @Override public void onClick(View view) {
        if(!owner.hintPopup.isShowing() && !owner.menuPopup.isShowing())
            owner.handleScreenTap(null);
    }
}
