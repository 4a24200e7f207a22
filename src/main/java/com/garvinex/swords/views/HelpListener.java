package com.garvinex.swords.views;

import android.view.View;

import unnamed.Analytics;
import unnamed.HelpTopic;

/**
 * Opens the castle help topic and records a help analytics event.
 */
class HelpListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;

    HelpListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.helpController.showHelp(null, HelpTopic.MULTIROOM_CASTLE);
        Analytics.trackEvent("fp/help");
    }
}
