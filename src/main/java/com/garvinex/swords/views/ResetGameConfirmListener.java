/*
 * OK handler of the reset dialog; confirming calls Database.migrateTrackIds and nothing else.
 */
package com.garvinex.swords.views;

import android.content.DialogInterface;

import unnamed.Database;

class ResetGameConfirmListener implements DialogInterface.OnClickListener {

    final ResetGameClickListener owner;

    ResetGameConfirmListener(ResetGameClickListener owner) { this.owner = owner; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Database.migrateTrackIds();
    }
}
