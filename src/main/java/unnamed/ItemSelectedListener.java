package unnamed;

import com.garvinex.swords.views.ProductChosenListener;

class ItemSelectedListener implements ProductChosenListener {
    final CombatOverlay screen;

    ItemSelectedListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onProductChosen(GameItem product) {
        // A chosen product becomes the selected item.
        screen.selectItem(product);
    }
}
