/*
 * When a row's radio button becomes checked, it marks that row's id as checked in the row's radio
 * group. Unchecking, and rows without a group, are ignored.
 */
package com.garvinex.swords.views;

import android.widget.CompoundButton;

class RadioRowCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SwBuyCurrencyRadioRow radioRow;

    RadioRowCheckListener(final SwBuyCurrencyRadioRow radioRow) {
        this.radioRow = radioRow;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        if(isChecked && radioRow.radioGroup != null)
            radioRow.radioGroup.check(radioRow.getId());
    }
}
