/*
 * Starts an attack on click only when the screen's ready channel does not report busy; a tap made
 * while it is busy is dropped rather than queued for later.
 */
package unnamed;

import android.view.View;

class ClickGuardListener implements View.OnClickListener {
                                     final BattleScreen owner;

                                     ClickGuardListener(BattleScreen screen) {
                                         owner = screen;
                                     }

                                     @Override
                                     public void onClick(View view) {
                                         if (!owner.readyChannel.isBusy()) {
                                             owner.startAttack();
                                         }
                                     }
                                 }
