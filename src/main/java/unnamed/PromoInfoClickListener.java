package unnamed;

import android.view.View;

/**
 * Opens the promo info view from a click.
 */
class PromoInfoClickListener implements View.OnClickListener {
    final StoreScreen store;
    PromoInfoClickListener(StoreScreen store) {
        this.store = store;
    }
    @Override
    public void onClick(View view) {
        store.showPromoInfo();
    }
}
