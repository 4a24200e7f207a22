/*
 * Flips the global StringUtil.flagX on every click and then shows the hint. Unlike the checkbox
 * listeners it reads no view state, so repeated clicks simply alternate the flag.
 */
package unnamed;

import android.view.View;

class FlagToggleListener implements View.OnClickListener {
                                   final BattleScreen owner;

                                   FlagToggleListener(BattleScreen screen) {
                                       owner = screen;
                                   }

                                   @Override
                                   public void onClick(View view) {
                                       StringUtil.flagX = !StringUtil.flagX;
                                       owner.setHintVisible(true);
                                   }
                               }
