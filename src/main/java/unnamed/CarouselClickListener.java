/*
 * Runs the screen's carousel action only while carouselButton is enabled. A click that arrives
 * while it is disabled is logged as a warning and dropped.
 */
package unnamed;

import android.view.View;

class CarouselClickListener implements View.OnClickListener {
    final BattleScreen screen;

    CarouselClickListener(BattleScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
		if (screen.carouselButton.isEnabled()) {
			screen.carouselButtonDoClick(view);
		}
		else {
			BattleScreen.log.warn("carouselButton onClick with button disabled");
		}
    }
}
