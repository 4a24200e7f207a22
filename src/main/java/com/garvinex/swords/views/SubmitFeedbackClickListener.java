/*
 * Click handler that sends feedback through the settings view, the same call the editor's Done
 * action makes.
 */
package com.garvinex.swords.views;

import android.view.View;

class SubmitFeedbackClickListener implements View.OnClickListener {

    final SwSettingsView settingsView;

    SubmitFeedbackClickListener(SwSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View v) {
        settingsView.sendFeedback();
    }
}
