package unnamed;

import android.view.View;

/**
 * Opens the promo code entry from a click.
 */
class PromoHelpClickListener implements View.OnClickListener {
    final StoreScreen store;
    PromoHelpClickListener(StoreScreen store) {
        this.store = store;
    }
    @Override
    public void onClick(View view) {
        store.showPromoCodeEntry();
    }
}
