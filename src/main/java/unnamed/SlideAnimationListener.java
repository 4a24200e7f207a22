/*
 * Hides the view once a slide-out animation ends; a slide-in leaves visibility as it is.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends a slide: a view that slid out is hidden once it is off screen.
 */
class SlideAnimationListener implements Animation.AnimationListener {
    private final boolean in;
    private final View view;

    SlideAnimationListener(boolean in, View view) {
        this.in = in;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!in) {
            // INVISIBLE rather than GONE keeps the view's layout space, so neighboring views do
            // not shift when it disappears.
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
