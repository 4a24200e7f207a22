package com.garvinex.swords.views;

import android.view.View;

import unnamed.FadeAnimator;
import unnamed.StringUtil;

/** Container for determining view animation of lists that show/hide in overlays
 */
public class SwAnimatedPosition {
    /**
     * Marks whether this animation hides or shows; only toString reads it here.
     */
    final boolean hide;

    final private float startX; /// fraction of parents width to start from when performing the slide
    final private float endX;   /// fraction of parents width to end at for slide animation
    final private float startY; /// fraction of parents height to start from when performing the slide
    final private float endY;   /// fraction of parents height to end at for slide animation
    /**
     * Both coordinates stay 0 until the first update call.
     */
    float x=0;  ///< current fraction of parents width the left of the animating view should be placed at
    float y=0;  ///< current fraction of parents height the top of the animating view should be placed at

    private final FadeAnimator interpolator; ///< object managing timing of animation

    /** Default constructor with floats representing fraction of view bounds the animation should start/end
     * at.
     * @param hide true when the animation is on the way out of screen (else animating onto screen)
     * @param startX if 0, starts at left edge, if 1 offscreen to right etc.
     * @param startY 0=top 1=bottom etc
     * @param endX 0=left edge 1=right edge
     * @param endY 0=top 1=bottom
     * @param speed timing value passed to the interpolator
     */
    SwAnimatedPosition(boolean hide, float startX,float startY,float endX,float endY,float speed) {
        this.hide = hide;
        this.startX=startX;
        this.startY=startY;
        this.endX = endX;
        this.endY = endY;
        // The interpolator starts timing at construction, not at the first update.
        this.interpolator = new FadeAnimator(speed);
        interpolator.startFadeIn();
    }

    /**
     * Recomputes position from the interpolator fraction and returns whether the interpolator
     * reported an update.
     */
    final boolean update(View dispatchView) {
        boolean updated = interpolator.update(dispatchView);
        float curFraction = interpolator.getFraction();

        // Linear blend: start 0, end 1 at fraction 0.25 gives 0.25; start 1, end 0 gives 0.75.
        x = startX+(endX-startX)*curFraction;
        y = startY+(endY-startY)*curFraction;
        return updated;
    }

    /** Gets the current x coordinate of the animation (relative to view bounds) */
    public float getX() { return x; }
    /** Gets the current y coordinate of the animation (relative to view bounds) */
    public float getY() { return y; }

    @Override
    public String toString() {
        // Example output: "show (1.00, 0.00) -> (0.00, 0.00): (0.75, 0.00)".
        return StringUtil.format("%s (%.2f, %.2f) -> (%.2f, %.2f): (%.2f, %.2f)", hide ? "hide" : "show", startX, startY, endX, endY, x, y);
    }
}
