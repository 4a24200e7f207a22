package unnamed;

import com.garvinex.swords.views.ProductChosenListener;

class PotionSelectedListener implements ProductChosenListener {
    final CombatOverlay screen;

    PotionSelectedListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onProductChosen(GameItem product) {
        // Shows the potion panel with the chosen product.
        screen.showPanel(PanelType.POTIONS, product);
    }
}
