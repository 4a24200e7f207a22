/*
 * Applies the FPS checkbox on each click: the global FPS debug setting takes the box's state, and
 * the FPS view is then shown or made GONE according to the setting as read back, not the box.
 */
package unnamed;

import android.view.View;

class VisibilityToggleListener implements View.OnClickListener {
                                       final BattleScreen owner;

                                       VisibilityToggleListener(BattleScreen screen) {
                                           owner = screen;
                                       }

                                       @Override
                                       public void onClick(View view) {
                                           StringUtil.setFpsDebugEnabled(owner.showFpsBox.isChecked());
                                           owner.fpsView.setVisibility(StringUtil.isFpsDebugEnabled() ? View.VISIBLE : View.GONE);
                                       }
                                   }
