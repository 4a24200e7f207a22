/*
 * Click listener tied to one player challenge row; it keeps that row as a reference, and onClick
 * returns at once.
 */
package com.garvinex.swords.views;

import android.view.View;

class SwPlayerChallengeRowClickListener implements View.OnClickListener {
    final SwPlayerChallengeRow row; // parent row

    SwPlayerChallengeRowClickListener(SwPlayerChallengeRow row) {
        this.row = row;
    }

    public void onClick(View view) {
        return;
    }
}
