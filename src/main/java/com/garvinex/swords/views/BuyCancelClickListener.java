/*
 * Cancel button handler. It tells the layout's buy listener, when one is set, that buying was
 * cancelled, and then hides the layout.
 */
package com.garvinex.swords.views;

import android.view.View;

class BuyCancelClickListener implements View.OnClickListener {
    final SwBuyCurrencyRelativeLayout layout;
    BuyCancelClickListener(SwBuyCurrencyRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.buyListener != null) {
            layout.buyListener.cancel();
        }
        layout.setVisibility(View.INVISIBLE);
    }
}
