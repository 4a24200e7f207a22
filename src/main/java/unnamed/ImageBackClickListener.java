package unnamed;

import android.view.View;

class ImageBackClickListener implements View.OnClickListener {
    final CombatOverlay screen;

    ImageBackClickListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        CombatOverlay.log.debug("image back button");
        // Delegates the back action to the screen.
        screen.onImageBack();
    }
}
