package com.garvinex.swords.views;

import android.view.View;

import unnamed.Analytics;
import unnamed.SwHint;

/**
 * Shows the castle rules hint and records a help analytics event.
 */
class HelpListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;

    HelpListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.hintView.showHint(null, SwHint.challengeDetailHint);
        Analytics.sendScreenWithDimensions("fp/help");
    }
}
