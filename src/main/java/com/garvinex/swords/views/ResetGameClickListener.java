/*
 * Opens a warning dialog asking the user to confirm a game reset. OK goes to
 * ResetGameConfirmListener and Cancel to ResetGameCancelListener, and both are given this listener
 * as owner.
 */
package com.garvinex.swords.views;

import android.app.AlertDialog;
import android.view.View;

import com.garvinex.swords.R;

import unnamed.StringUtil;

/**
 * Asks the user to confirm resetting the game.
 */
class ResetGameClickListener implements View.OnClickListener {

    final SwSettingsView settingsView;

    ResetGameClickListener(SwSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View v) {
        // Built on the settings view's context and shown right away; nothing happens until OK is
        // pressed, and dismissing the dialog by other means runs neither listener.
        AlertDialog dialog = new AlertDialog.Builder(settingsView.getContext()).create();
        dialog.setTitle(StringUtil.getString(R.string.reset_game));
        dialog.setMessage(StringUtil.getString(R.string.reset_game_detail));
        dialog.setIcon(android.R.drawable.stat_sys_warning);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                         StringUtil.getString(android.R.string.ok),
                         new ResetGameConfirmListener(this));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                         StringUtil.getString(android.R.string.cancel),
                         new ResetGameCancelListener(this));
        dialog.show();
    }
}
