package unnamed;

import com.garvinex.swords.views.ProductChosenListener;

class ItemSelectedListener implements ProductChosenListener {
    final BattleScreen screen;

    ItemSelectedListener(BattleScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onProductChosen(GameItem product) {
        // The chosen product is the gem offered for use.
        screen.clickGemButton(product);
    }
}
