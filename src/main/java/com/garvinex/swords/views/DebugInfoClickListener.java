/*
 * Shows a yes/no dialog asking whether debug info goes with feedback. Each button hands off to a
 * listener that records the answer on the settings view and then opens the feedback editor.
 */
package com.garvinex.swords.views;

import android.app.AlertDialog;
import android.view.View;

import com.garvinex.swords.R;

import unnamed.StringUtil;

/**
 * Ask user whether debug data should be attached or not.
 *
 */
class DebugInfoClickListener implements View.OnClickListener {

    final SwSettingsView settingsView;

    DebugInfoClickListener(SwSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View v) {
        // Built on the settings view's context and shown at once; closing it without a button,
        // such as with back, sets no choice and opens no editor.
        AlertDialog dialog = new AlertDialog.Builder(settingsView.getContext()).create();
        dialog.setTitle(StringUtil.getString(R.string.include_debug_info));
        dialog.setMessage(StringUtil.getString(R.string.include_debug_info_detail));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                         StringUtil.getString(android.R.string.ok),
                         new DebugInfoYesListener(this));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                         StringUtil.getString(R.string.no),
                         new DebugInfoNoListener(this));
        dialog.show();
    }
}
