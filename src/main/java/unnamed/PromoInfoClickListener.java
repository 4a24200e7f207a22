package unnamed;

import android.view.View;

/**
 * Opens the silver offer from a click on the silver wallet.
 */
class PromoInfoClickListener implements View.OnClickListener {
    final StoreScreen store;
    PromoInfoClickListener(StoreScreen store) {
        this.store = store;
    }
    @Override
    public void onClick(View view) {
        store.showSilverOffer();
    }
}
