/*
 * OK button handler for the error screen: a click files a bug report through the error screen.
 */
package com.garvinex.swords.activity;

import android.view.View;

class SwShowErrorOkListener implements View.OnClickListener {
    final SwShowError error;
    SwShowErrorOkListener(SwShowError error) { this.error = error; }
    @Override
    public void onClick(View view) {
        error.reportBug();
    }
}
