/*
 * Passes a chosen selection to the overlay's applySelection and a cleared selection to
 * clearSelection. It keeps no state besides the overlay.
 */
package unnamed;

import com.garvinex.swords.views.SelectionListener;

class BattleViewListener implements SelectionListener {
    final CombatOverlay screen;

    BattleViewListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onSelected(Selection selection) {
        screen.applySelection(selection);
    }

    @Override
    public void onSelectionCleared() {
        screen.clearSelection();
    }
}
