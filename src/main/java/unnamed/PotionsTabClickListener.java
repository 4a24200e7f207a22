package unnamed;

import android.view.View;

class PotionsTabClickListener implements View.OnClickListener {
    final BattleScreen screen;

    PotionsTabClickListener(BattleScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // tab clicks are ignored while the hint view is showing
        if (!screen.hintView.isShown()) {
            // Opens the potion picker with nothing chosen.
            screen.clickToOpenItemPicker(PanelType.POTIONS, null);
        }
    }
}
