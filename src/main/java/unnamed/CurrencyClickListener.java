/*
 * Click handler that scrolls its StoreScreen to the currency category.
 */
package unnamed;

import android.view.View;

class CurrencyClickListener implements View.OnClickListener {
  final StoreScreen panel;

  CurrencyClickListener(StoreScreen panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View view) {
    panel.scrollToCategory(ItemCategory.CURRENCY);
  }
}
