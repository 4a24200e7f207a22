/*
 * Submits the promo code on click, without the shown-and-enabled check that the Done key path
 * applies.
 */
package unnamed;

import android.view.View;

class PromoSubmitClickListener implements View.OnClickListener {
    final StoreScreen store;
    PromoSubmitClickListener(StoreScreen store) {
        this.store = store;
    }
    @Override
    public void onClick(View view) {
        store.submitPromoCode();
    }
}
