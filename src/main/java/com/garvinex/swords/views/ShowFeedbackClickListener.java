/*
 * Shows the credits layout and hides the settings controls with INVISIBLE, so they keep their
 * place in the layout; HideFeedbackClickListener reverses both.
 */
package com.garvinex.swords.views;

import android.view.View;

class ShowFeedbackClickListener implements View.OnClickListener {

    final SwSettingsView settingsView;

    ShowFeedbackClickListener(SwSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View v) {
        settingsView.creditsLayout.setVisibility(View.VISIBLE);
        settingsView.settingsControls.setVisibility(View.INVISIBLE);
    }
}
