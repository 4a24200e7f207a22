/*
 * Shows the raid damage hint only if the screen is still in the PLAYER_READY phase when this runs;
 * once the phase has moved on, nothing is shown.
 */
package unnamed;

class PlayerReadyRunnable implements Runnable {
                               final BattleScreen owner;

                               PlayerReadyRunnable(BattleScreen bs) {
                                   owner = bs;
                               }

                               @Override
                               public void run() {
                                   if (owner.gamePhase == GamePhase.PLAYER_READY) {
                                       owner.hintView.showHint(owner.hintOwner, SwHint.raidDamageHint);
                                   }
                               }
                           }
