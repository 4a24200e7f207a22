/*
 * Editor-action listener for the promo code field that submits the code on the Done action.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PromoCodeEditorActionListener implements TextView.OnEditorActionListener {
    final StoreScreen store;

    PromoCodeEditorActionListener(StoreScreen store) {
        this.store = store;
    }

    @Override public boolean onEditorAction(TextView promoCodeEditor, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (store.editPromoCode.isShown() && store.editPromoCode.isEnabled()) {
                store.submitPromoCode();
            }
            // Done is consumed even when the field is hidden or disabled; any other action returns
            // false and keeps its default handling.
            return true;
        } else {
            StoreScreen.log.d("editPromoCode unknown actionId ", actionId);
            return false;
        }
    }
}
