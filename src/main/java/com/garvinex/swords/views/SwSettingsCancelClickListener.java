/*
 * Click listener that passes each click on the bound button to the settings view's onCancel.
 */
package com.garvinex.swords.views;

import android.view.View;

class SwSettingsCancelClickListener implements View.OnClickListener {
    final SwSettingsView settingsView;
    SwSettingsCancelClickListener(SwSettingsView raidView) {this.settingsView = raidView; }

    @Override
    public void onClick(View view) {
        settingsView.onCancel();
    }
}
