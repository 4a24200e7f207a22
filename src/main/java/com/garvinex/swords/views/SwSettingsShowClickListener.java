/*
 * Click listener that makes the settings controls visible on each click, the reverse of the hide
 * listener.
 */
package com.garvinex.swords.views;

import android.view.View;

class SwSettingsShowClickListener implements View.OnClickListener {
    final SwSettingsView settingsView;
    SwSettingsShowClickListener(SwSettingsView settingsView) { this.settingsView = settingsView; }

    public void onClick(View view) {
        settingsView.settingsControls.setVisibility(View.VISIBLE);
    }
}
