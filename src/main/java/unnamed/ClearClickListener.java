/*
 * Clears the overlay's selected item by setting it to null on every click.
 */
package unnamed;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
    final CombatOverlay screen;

    ClearClickListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.setSelectedItem(null);
    }
}
