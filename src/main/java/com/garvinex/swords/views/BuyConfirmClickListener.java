/*
 * Confirm button handler. It passes the selected row's product to the layout's buy listener, or
 * logs a warning if no row is selected. In either case the layout is hidden afterwards.
 */
package com.garvinex.swords.views;

import android.view.View;

class BuyConfirmClickListener implements View.OnClickListener {
    final SwBuyCurrencyRelativeLayout layout;

    BuyConfirmClickListener(SwBuyCurrencyRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        final SwBuyCurrencyRadioRow selectedRow = layout.getSelectedRow();
        if (selectedRow != null) {
            if (layout.buyListener != null) {
                layout.buyListener.onBuy(selectedRow.getProduct());
            }
        }
        else {
            SwBuyCurrencyRelativeLayout.log.warn("No selection?");
        }
        layout.setVisibility(View.INVISIBLE);
    }
}
