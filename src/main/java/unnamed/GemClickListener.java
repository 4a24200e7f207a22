/*
 * Click handler that scrolls its StoreScreen to the gem category.
 */
package unnamed;

import android.view.View;

class GemClickListener implements View.OnClickListener {
  final StoreScreen panel;

  GemClickListener(StoreScreen panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View view) {
    panel.scrollToCategory(ItemCategory.GEM);
  }
}
