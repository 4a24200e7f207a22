/*
 * Click handler that scrolls its StoreScreen to the potion category.
 */
package unnamed;

import android.view.View;

class PotionClickListener implements View.OnClickListener {
  final  StoreScreen panel;

  PotionClickListener(StoreScreen panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View view) {
    panel.scrollToCategory(ItemCategory.POTION);
  }
}
