/*
 * Click listener that makes the settings controls invisible while keeping their layout space on
 * each click.
 */
package com.garvinex.swords.views;

import android.view.View;

class SwSettingsHideClickListener implements View.OnClickListener {
    final SwSettingsView settingsView;
    SwSettingsHideClickListener(SwSettingsView settingsView) { this.settingsView = settingsView; }

    public void onClick(View view) {
        settingsView.settingsControls.setVisibility(View.INVISIBLE);
    }
}
