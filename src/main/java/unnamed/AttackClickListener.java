/*
 * Forwards each click on the attack control to the screen's onAttackClicked handler.
 */
package unnamed;

import android.view.View;

class AttackClickListener implements View.OnClickListener {
    final BattleScreen owner;

    AttackClickListener(BattleScreen screen) {
        owner = screen;
    }


    @Override
    public void onClick(View view) {
        owner.onAttackClicked();
    }
}
