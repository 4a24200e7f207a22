/*
 * Negative button of the reset dialog; it does nothing, since an AlertDialog button already closes
 * the dialog, so cancelling leaves the game untouched.
 */
package com.garvinex.swords.views;

import android.content.DialogInterface;

class ResetGameCancelListener implements DialogInterface.OnClickListener {

    final ResetGameClickListener owner;

    ResetGameCancelListener(ResetGameClickListener owner) { this.owner = owner; }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
