/*
 * Forwards pause and resume callbacks to the screen's shared pauseState, which also keeps the
 * pause count read by the try-again handler; this class holds no state of its own.
 */
package unnamed;

import com.garvinex.swords.views.PauseCallbacks;

class PauseListener implements PauseCallbacks {
                                 final BattleScreen owner;

                                 PauseListener(BattleScreen screen) {
                                     owner = screen;
                                 }

                                 @Override
                                 public void onPause() {
                                     owner.pauseState.pause();
                                 }

                                 @Override
                                 public void onResume() {
                                     owner.pauseState.resume();
                                 }
                             }
