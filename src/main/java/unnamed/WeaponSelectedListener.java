package unnamed;

import com.garvinex.swords.views.ProductChosenListener;

class WeaponSelectedListener implements ProductChosenListener {
    final CombatOverlay screen;

    WeaponSelectedListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onProductChosen(GameItem product) {
        // Shows the weapon panel with the chosen product.
        screen.showPanel(PanelType.WEAPONS, product);
    }
}
