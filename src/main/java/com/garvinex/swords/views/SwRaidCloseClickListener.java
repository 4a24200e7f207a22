/*
 * Click listener that dismisses its raid challenge view each time the bound button is clicked.
 */
package com.garvinex.swords.views;

import android.view.View;

class SwRaidCloseClickListener implements View.OnClickListener {
    final SwRaidChallengeView raidView;
    SwRaidCloseClickListener(SwRaidChallengeView raidView) { this.raidView = raidView; }
    public void onClick(View view) {
        raidView.dismiss();
    }
}
