/*
 * Shows one of three hints that compare the player's weapon element set with the current
 * animator's stats: strong, weak or neutral. Clicks are ignored while the screen has no animator.
 */
package unnamed;

import android.view.View;

class AttackCompareClickListener implements View.OnClickListener {
    final BattleScreen screen;

    AttackCompareClickListener(BattleScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View button) {
        Animator animator = screen.animator;
        if (animator != null) {
            ElementSet playerElements = screen.battleView.getWeapon().getRpsType();
            ElementSet npcElements = animator.getStats();
            // Strong is tested first, so it wins if both comparisons would hold. Neutral covers
            // every other case.
            if (playerElements.isStrongerThan(npcElements)) {
                screen.hintView.showHint(screen.hintOwner, SwHint.rpsInfoStrongHint);
            } else if (playerElements.isWeakerThan(npcElements)) {
                screen.hintView.showHint(screen.hintOwner, SwHint.rpsInfoWeakHint);
            } else {
                screen.hintView.showHint(screen.hintOwner, SwHint.rpsInfoNeutralHint);
            }
        }
    }
}
