package unnamed;

import android.view.View;

class CarouselClickListener implements View.OnClickListener {
    final CombatOverlay screen;

    CarouselClickListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
		// Clicks while the button is disabled are logged and dropped.
		if (screen.carouselButton.isEnabled()) {
			screen.onCarouselClick(view);
		}
		else {
			CombatOverlay.log.warn("carouselButton onClick with button disabled");
		}
    }
}
