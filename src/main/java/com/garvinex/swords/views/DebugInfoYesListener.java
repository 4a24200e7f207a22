/*
 * Positive answer of the debug-info dialog: sets attachLogs on the settings view, then opens the
 * feedback editor with the flag already set.
 */
package com.garvinex.swords.views;

import android.content.DialogInterface;

class DebugInfoYesListener implements DialogInterface.OnClickListener {

    final DebugInfoClickListener owner;

    DebugInfoYesListener(DebugInfoClickListener owner) { this.owner = owner; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.settingsView.attachLogs = true;
        owner.settingsView.showFeedbackEditor();
    }
}
