/*
 * Negative answer of the debug-info dialog: clears attachLogs on the settings view, then opens the
 * feedback editor with the flag already set.
 */
package com.garvinex.swords.views;

import android.content.DialogInterface;

class DebugInfoNoListener implements DialogInterface.OnClickListener {

    final DebugInfoClickListener owner;

    DebugInfoNoListener(DebugInfoClickListener owner) { this.owner = owner; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.settingsView.attachLogs = false;
        owner.settingsView.showFeedbackEditor();
    }
}
