/*
 * Forwards a click anywhere on the row to its radio button, so the whole row acts like the button.
 */
package com.garvinex.swords.views;

import android.view.View;

class RadioRowClickListener implements View.OnClickListener {
    final SwBuyCurrencyRadioRow radioRow;

    RadioRowClickListener(final SwBuyCurrencyRadioRow radioRow) {
        this.radioRow = radioRow;
    }

    @Override
    public void onClick(final View v) {
        radioRow.radioButton.performClick();
    }
}
