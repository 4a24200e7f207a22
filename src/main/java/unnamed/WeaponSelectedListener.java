/*
 * Handles a product choice for the WEAPONS panel. It keeps no state besides the battle screen, and
 * it passes each choice through with no hint check, unlike the weapons tab listener.
 */
package unnamed;

import com.garvinex.swords.views.ProductChosenListener;

class WeaponSelectedListener implements ProductChosenListener {
    final BattleScreen screen;

    WeaponSelectedListener(BattleScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onProductChosen(GameItem product) {
        // Opens the weapon picker with the chosen product.
        screen.clickToOpenItemPicker(PanelType.WEAPONS, product);
    }
}
