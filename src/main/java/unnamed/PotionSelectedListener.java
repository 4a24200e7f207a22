/*
 * Handles a product choice for the POTIONS panel. It keeps no state besides the battle screen, and
 * it passes each choice through with no hint check, unlike the potions tab listener.
 */
package unnamed;

import com.garvinex.swords.views.ProductChosenListener;

class PotionSelectedListener implements ProductChosenListener {
    final BattleScreen screen;

    PotionSelectedListener(BattleScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onProductChosen(GameItem product) {
        // Opens the potion picker with the chosen product.
        screen.clickToOpenItemPicker(PanelType.POTIONS, product);
    }
}
