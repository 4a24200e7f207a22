/*
 * Click handler that scrolls its StoreScreen to the upgrade category.
 */
package unnamed;

import android.view.View;

class UpgradeClickListener implements View.OnClickListener {
  final StoreScreen panel;

  UpgradeClickListener(StoreScreen panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View view) {
    panel.scrollToCategory(ItemCategory.UPGRADE);
  }
}
