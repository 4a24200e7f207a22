package unnamed;

import android.view.View;

/**
 * Ignores clicks while a dialog is up so a purchase is not started twice; otherwise upgrades the
 * selected sword in upgrade mode or buys the selection.
 */
class BuyButtonClickListener implements View.OnClickListener {
    final StoreScreen store;
    BuyButtonClickListener(StoreScreen store) {
        this.store = store;
    }
    @Override
    public void onClick(View view) {
        if (store.dialog.isDialogVisible()) {
            StoreScreen.log.warn("dialog displayed, ignoring buyButton click");
            return;
        }
        if (store.upgradeMode) {
            store.confirmUpgrade();
        } else {
            store.buyProduct(store.selectedProduct);
        }
    }
}
