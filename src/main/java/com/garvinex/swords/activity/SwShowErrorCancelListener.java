/*
 * Cancel button handler for the error screen: any click restarts the game through the error
 * screen.
 */
package com.garvinex.swords.activity;

import android.view.View;

class SwShowErrorCancelListener implements View.OnClickListener {
    final SwShowError error;
    SwShowErrorCancelListener(SwShowError error) { this.error = error; }
    @Override
    public void onClick(View view) {
        error.restartGame();
    }
}
