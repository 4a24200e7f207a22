/*
 * Any click calls closeItemPicker on the battle screen; the clicked view is ignored.
 */
package unnamed;

import android.view.View;

/**
 * Closes the item picker.
 */
class CarouselCloseClickListener implements View.OnClickListener {
    final BattleScreen owner;

    CarouselCloseClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.closeItemPicker();
    }
}
