package unnamed;

import android.view.View;

class WeaponsTabClickListener implements View.OnClickListener {
    final CombatOverlay screen;

    WeaponsTabClickListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // tab clicks are ignored while the hint popup is showing
        if (!screen.hintPopup.isShowing()) {
            // The weapon panel is reset before it is shown, unlike the potion tab.
            screen.resetWeaponPanel();
            screen.showPanel(PanelType.WEAPONS, null);
        }
    }
}
