/*
 * Click handler that asks its StoreScreen to show the gold offer whenever the bound view is
 * tapped.
 */
package unnamed;

import android.view.View;

class AchievementClickListener implements View.OnClickListener {
  final StoreScreen panel;

  AchievementClickListener(StoreScreen panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View view) {
    panel.showGoldOffer();
  }
}
