/*
 * Turns a horizontal fling into a spin on the wheel by writing its velocity, start rotation and
 * start time into the carousel's fling fields, which updateSpin then reads.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;


class CarouselFlingDetector extends GestureDetector.SimpleOnGestureListener {
    final Carousel carousel;

    final int viewWidth;

    CarouselFlingDetector(Carousel carousel, int viewWidth) {
        this.carousel = carousel;
        this.viewWidth = viewWidth;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Reversed in sign and scaled so that a fling across the whole width per second is 3
        // slots/s; only speeds above 1 slot/s start a spin.
        float velocity = -velocityX * (3f / viewWidth);

        if (Math.abs(velocity) > 1f) {
            carousel.flingVelocity = velocity;
            carousel.flingStartRotation = carousel.wheelRotation;
            carousel.flingStartTime = carousel.getElapsedSeconds();
            Carousel.log.debug("onFling velocityX " + velocityX + " velocity " + velocity + " tStart " + carousel.flingStartTime);
            return true;
        }
        return false;
    }
}
