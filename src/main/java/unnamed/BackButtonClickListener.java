/*
 * Click listener that logs the back-button click and then hides the StoreScreen it was built with.
 */
package unnamed;

import android.view.View;

class BackButtonClickListener implements View.OnClickListener {
    final StoreScreen store;
    BackButtonClickListener(StoreScreen store) {
        this.store = store;
    }
    @Override
    public void onClick(View view) {
        StoreScreen.log.d("back button clicked, finishing...");
        store.hide();
    }
}
