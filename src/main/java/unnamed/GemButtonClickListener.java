/*
 * Click listener that calls clickGemButton on its BattleScreen with a null argument whenever its
 * view is tapped.
 */
package unnamed;

import android.view.View;

/**
 * Offers the suggested gem when the gem button is tapped.
 */
class GemButtonClickListener implements View.OnClickListener {
    final BattleScreen owner;

    GemButtonClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.clickGemButton(null);
    }
}
