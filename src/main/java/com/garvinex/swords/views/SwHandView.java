/*
 * Draws a hand bitmap that either points toward a target point or traces a gesture stroke in a
 * loop. setTargetPoint sets the hand's position, angle and scale. startAnimation switches to
 * tracing: each onDraw samples the stroke, maps it onto the view, moves the hand there through
 * setTargetPoint, and feeds the point to an optional gesture control view. stopAnimation returns
 * to idle, where onDraw repeats a 1.5-second cycle that slides the hand in and then shows a click
 * overlay.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.garvinex.swords.SwApplication;

import unnamed.AnimationTimer;
import unnamed.BitmapLoader;
import unnamed.FadeAnimator;
import unnamed.Logger;
import unnamed.Bounds;
import unnamed.Stroke;
import unnamed.ResourceSource;
import unnamed.TimedPoint;

public class SwHandView extends View {
    private static Logger log = new Logger(SwHandView.class);

    private static final ResourceSource handIcon = ResourceSource.fromAssets(
            "icons/hand.png");
    private static final ResourceSource handClickIcon = ResourceSource.fromAssets(
            "icons/hand_click_white.png");
    /**
     * Loaded in init from the asset paths above; setTargetPoint divides by the hand bitmap's
     * width.
     */
    private Bitmap handBitmap;
    private Bitmap handClickBitmap;

    private Stroke animationPath;
    /**
     * Canonical bounds of animationPath, used to scale the stroke to the view.
     */
    private RectF pathBounds;
    private FadeAnimator swipeAnimation;

    /**
     * True when no stroke is traced; drives the slide-and-click cycle in onDraw and lets each
     * setTargetPoint restart that cycle.
     */
    private boolean idle = true;
    // if following target, rotate hand based on position of target
    // if not, use a fixed orientation
    private boolean followTarget = true;
    private float targetX = 0f;
    private float targetY = 0f;
    /**
     * Degrees; onDraw rotates the canvas by this plus 180.
     */
    private float orientation;
    private long tStart;
    private float handScale;
    private Paint paint = new Paint();

    /** Nullable. Fed from "finger point" each frame of animation. */
    private SwGestureControlView gestureControl;

    public SwHandView(Context context) {
        super(context);
    }

    public SwHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwHandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @SuppressWarnings("UnusedParameters")
    private void init(Context context, AttributeSet attrs) {
        SwApplication.initEditMode(this);
        handBitmap = BitmapLoader.load(handIcon);
        handClickBitmap = BitmapLoader.load(handClickIcon);
    }

    public void startAnimation(Stroke path) {
        animationPath = path;
        Bounds bounds = path.getCanonicalBounds();
        pathBounds = new RectF(bounds.min.x, bounds.min.y, bounds.max.x, bounds.max.y);
        // onDraw restarts this fade whenever update returns false, so the stroke is traced
        // repeatedly until stopAnimation.
        swipeAnimation = new FadeAnimator(2f);
        swipeAnimation.startFadeIn();
        idle = false;
        followTarget = false;
        invalidate();
    }

    @SuppressWarnings("unused")
    public void stopAnimation() {
        // Dropping the animator ends tracing; the hand stays at its last target point.
        swipeAnimation = null;
        idle = true;
        followTarget = true;
        invalidate();
    }

    /**
     * Call to update hand animation. This allows a hand to follow a target.
     */
    public void setTargetPoint(float x, float y) {
        targetX = x;
        targetY = y;
        if (followTarget) {
            // Angle from a pivot at 75% width and 60% height to the target, with y pointing down.
            // Angles between 30 and 150 snap to the nearer end, so a target straight below the
            // pivot gives 90 and becomes 30.
            float dx = targetX - 0.75f*getWidth();
            float dy = targetY - 0.6f*getHeight();
            orientation = (float) Math.toDegrees(Math.atan2(dy, dx));
            // clamp to range between hand at 30 deg and 150 deg
            if (orientation > 30 && orientation < 150) {
                if (orientation > 90) orientation = 150;
                else orientation = 30;
            }
        } else {
            // A fixed angle is used while tracing a stroke.
            orientation = 240f;
        }
        // The hand is drawn at 15% of the view width; a 1000 px view with a 200 px bitmap gives
        // scale 0.75.
        handScale = 0.15f * getWidth() / handBitmap.getWidth();
        if (idle) tStart = AnimationTimer.getAnimTimeMillis();
        invalidate();
    }

    public void setGestureControl(SwGestureControlView gestureControlView) {
        gestureControl = gestureControlView;
    }

    public void releaseGestureControl() {
        // Clears the control's stroke before dropping the reference, so no partial stroke is left
        // behind.
        if (gestureControl != null) gestureControl.clearStroke();
        gestureControl = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // for swipe animation, compute point while in mid-screen
        // (hide early, at 80%)
        if (swipeAnimation != null) {
            if (!swipeAnimation.update(this)) {
                swipeAnimation.startFadeIn();
                invalidate();
            }
            float p = swipeAnimation.getFraction();
            // Only the first 80% of the fade traces the path, rescaled to 0..1 so p=0.4 samples
            // 0.5. After that the stroke is cleared and nothing is drawn.
            if (p <= 0.8f) {
                TimedPoint pt = animationPath.sampleCanonicalAt(p/0.8f);
                float pathSize = Math.max(pathBounds.width(), pathBounds.height());
                // The path's longest side maps to 60% of the smaller view side, centred. With
                // pathSize 2 on an 800x1200 view, scale is 240 and sample (0.5, 0) lands at (520,
                // 600).
                float scale = 0.6f * Math.min(getWidth(), getHeight()) / pathSize;
                float x = 0.5f * getWidth() + scale * pt.x;
                float y = 0.5f * getHeight() + scale * pt.y;
                setTargetPoint(x, y);
                if (gestureControl != null) gestureControl.addPoint(x, y, SystemClock.uptimeMillis());
            } else {
                if (gestureControl != null) gestureControl.clearStroke();
                return;
            }
        }
        paint.reset();
        float handOffsetX = 0;
        boolean showClick = false;
        if (idle) {
            // Idle cycle of 1.5 s: during its first second the offset slides from 100 to 0 in
            // bitmap units, so t=3.6 gives x=0.6 and offset 40; the last half second shows the
            // click bitmap.
            float t = (AnimationTimer.getAnimTimeMillis() - tStart) * 0.001f;
            float x = t - (float)Math.floor(t/1.5f)*1.5f;
            if (idle) {
                if (x < 1) handOffsetX = 100f*(1f - x/1f);
            }
            showClick = (x > 1);
            // Keeps redrawing for as long as the view is idle.
            invalidate();
        }
        // Translate, then rotate, then scale, so the bitmap offsets below are in unscaled bitmap
        // pixels around the target.
        canvas.translate(targetX, targetY);
        canvas.rotate(orientation + 180f);
        canvas.scale(handScale, handScale);

        canvas.drawBitmap(handBitmap, handOffsetX - 16, -96, paint);
        if (showClick) canvas.drawBitmap(handClickBitmap, -57, -62, paint);
    }
}
