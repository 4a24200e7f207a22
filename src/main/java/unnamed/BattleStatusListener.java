/*
 * Relays both the activation and the deactivation callback to the overlay's elementIndicator
 * field. It keeps no state besides the overlay reference.
 */
package unnamed;

import com.garvinex.swords.views.ActivationListener;

// forwards activation callbacks to the element indicator
class BattleStatusListener implements ActivationListener {
    final CombatOverlay screen;

    BattleStatusListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onActivated() {
        screen.elementIndicator.onActivated();
    }

    @Override
    public void onDeactivated() {
        screen.elementIndicator.onDeactivated();
    }
}
