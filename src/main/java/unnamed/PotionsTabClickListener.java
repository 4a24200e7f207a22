package unnamed;

import android.view.View;

class PotionsTabClickListener implements View.OnClickListener {
    final CombatOverlay screen;

    PotionsTabClickListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // tab clicks are ignored while the hint popup is showing
        if (!screen.hintPopup.isShowing()) {
            // Shows the potion panel with nothing chosen.
            screen.showPanel(PanelType.POTIONS, null);
        }
    }
}
