/*
 * Click handler for the carousel view whose only action is to write a debug log entry on each
 * click.
 */
package com.garvinex.swords.views;

import android.view.View;

class CarouselClickListener implements View.OnClickListener {
    final SwCarouselView carouselView;

    CarouselClickListener(final SwCarouselView carouselView) {
        this.carouselView = carouselView;
    }

    @Override
    public void onClick(final View view) {
        SwCarouselView.log.debug("got carousel view onClick()");
    }
}
