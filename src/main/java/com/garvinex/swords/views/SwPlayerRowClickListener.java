/*
 * Click listener tied to one player row; it keeps that row, and onClick returns at once.
 */
package com.garvinex.swords.views;

import android.view.View;

class SwPlayerRowClickListener implements View.OnClickListener {
    final SwPlayerRow row; // parent row

    SwPlayerRowClickListener(SwPlayerRow row) {
        this.row = row;
    }

    public void onClick(View view) {
        return;
    }
}
