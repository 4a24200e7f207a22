/*
 * Runnable that asks the input method service to show the soft keyboard for the store's promo code
 * field.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.garvinex.swords.SwApplication;

/**
 * Opens the soft keyboard on the promo code field once it has the focus.
 */
class KeyboardShowTask implements Runnable {
    final StoreScreen store;

    KeyboardShowTask(StoreScreen store) {
        this.store = store;
    }

    @Override
    public void run() {
        Context ctx = SwApplication.getContext();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made directly by the user, so the input method
        // may decline it.
        imm.showSoftInput(store.editPromoCode, InputMethodManager.SHOW_IMPLICIT);
    }
}
