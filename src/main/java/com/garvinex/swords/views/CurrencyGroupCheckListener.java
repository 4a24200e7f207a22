/*
 * Keeps a single currency row checked in the layout's radio group. Whenever the group's checked id
 * changes, every child row with a different id is unchecked.
 */
package com.garvinex.swords.views;

import android.widget.RadioGroup;

class CurrencyGroupCheckListener implements RadioGroup.OnCheckedChangeListener {
    final SwBuyCurrencyRelativeLayout layout;

    CurrencyGroupCheckListener(SwBuyCurrencyRelativeLayout swBuyCurrencyRelativeLayout) {
        this.layout = swBuyCurrencyRelativeLayout;
    }

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int i) {
        // Every child of the radio group is cast to SwBuyCurrencyRadioRow, so the group must hold
        // only such rows. Here i is the id of the newly checked row.
        for(int j=0; j<layout.radioGroup.getChildCount(); ++j) {
            final SwBuyCurrencyRadioRow currentRow  = (SwBuyCurrencyRadioRow)layout.radioGroup.getChildAt(j);
            if(currentRow.getId() != i) {
                // Uncheck every row other than the newly checked one.
                currentRow.setChecked(false);
            }
        }
    }
}
