/*
 * Makes a click on its view act like the back button: it logs a debug line, then calls the
 * screen's onBackPressed.
 */
package unnamed;

import android.view.View;

class ImageBackClickListener implements View.OnClickListener {
    final BattleScreen screen;

    ImageBackClickListener(BattleScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        BattleScreen.log.debug("image back button");
        screen.onBackPressed();
    }
}
