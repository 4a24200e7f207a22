package unnamed;

import android.view.View;

class WeaponsTabClickListener implements View.OnClickListener {
    final BattleScreen screen;

    WeaponsTabClickListener(BattleScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // tab clicks are ignored while the hint view is showing
        if (!screen.hintView.isShown()) {
            screen.clickToOpenItemPicker(PanelType.WEAPONS, null);
        }
    }
}
