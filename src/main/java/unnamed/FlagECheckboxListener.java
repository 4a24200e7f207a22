/*
 * Copies the mirror-assets checkbox into StringUtil's global setting on each click. The box has
 * already toggled when the click listener runs, so the setting follows what the box now shows.
 */
package unnamed;

import android.view.View;

class FlagECheckboxListener implements View.OnClickListener {
                                      final BattleScreen owner;

                                      FlagECheckboxListener(BattleScreen screen) {
                                          owner = screen;
                                      }

                                      @Override
                                      public void onClick(View view) {
                                          StringUtil.setMirrorAssets(owner.mirrorAssetsBox.isChecked());
                                      }
                                  }
