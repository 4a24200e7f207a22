/*
 * Forwards each click to the screen's onSpecialClicked handler.
 */
package unnamed;

import android.view.View;

class SpecialClickListener implements View.OnClickListener {
  final BattleScreen owner;

  SpecialClickListener(BattleScreen screen) {
    owner = screen;
  }

  @Override
  public void onClick(View view) {
    owner.onSpecialClicked();
  }
}
