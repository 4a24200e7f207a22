package unnamed;

import android.view.View;

class AttackCompareClickListener implements View.OnClickListener {
    final CombatOverlay screen;

    AttackCompareClickListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View button) {
        Animator animator = screen.npcAnimator;
        // Does nothing while no NPC animator is present; otherwise a hint shows whether the
        // player's elements are stronger, weaker or even against the NPC's.
        if (animator != null) {
            ElementSet playerElements = screen.session.getPlayer().getElements();
            ElementSet npcElements = animator.getElements();
            if (playerElements.isStrongerThan(npcElements)) {
                screen.hintPopup.show(screen.elementIndicator, Hint.STRONGER_ELEMENT);
            } else if (playerElements.isWeakerThan(npcElements)) {
                screen.hintPopup.show(screen.elementIndicator, Hint.WEAKER_ELEMENT);
            } else {
                screen.hintPopup.show(screen.elementIndicator, Hint.EVEN_ELEMENT);
            }
        }
    }
}
