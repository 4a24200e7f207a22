/*
 * On click, shows the ATTACK_COUNT hint with the current weapon's base-attack count as its text.
 * For example, a weapon with three base attacks shows "3".
 */
package unnamed;

import android.view.View;

class AttackCountClickListener implements View.OnClickListener {
    final CombatOverlay owner;

    AttackCountClickListener(CombatOverlay combatOverlay) {
        this.owner = combatOverlay;
    }

    @Override public void onClick(final View view) {
        int attacks = owner.currentWeapon.getWeaponData().getBaseAttacks().size();
        owner.hintPopup.show(
                owner.rootView, HintType.ATTACK_COUNT, Integer.toString(attacks));
    }
}
