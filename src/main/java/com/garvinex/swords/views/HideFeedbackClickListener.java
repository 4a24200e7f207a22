/*
 * Hides the credits layout with GONE and shows the settings controls again, reversing
 * ShowFeedbackClickListener.
 */
package com.garvinex.swords.views;

import android.view.View;

class HideFeedbackClickListener implements View.OnClickListener {

    final SwSettingsView settingsView;

    HideFeedbackClickListener(SwSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View v) {
        settingsView.creditsLayout.setVisibility(View.GONE);
        settingsView.settingsControls.setVisibility(View.VISIBLE);
    }
}
