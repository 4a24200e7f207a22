/*
 * Draws a move as a square tile with rounded corners: onMeasure sizes it, and onDraw fills it with
 * a highlight and strokes its outline. setHighlight records the highlighted and sticky state,
 * configures fadeAnimator, and invalidates the view. Each onDraw then advances the animator and
 * blends its fraction into the fill color. Subclasses decide the outline style through
 * isInteractive and hasCooldown, and can hook onInit and getHighlightColor.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garvinex.swords.views.autoscale.SwAutoScaleView;

import unnamed.FadeAnimator;
import unnamed.Logger;
import unnamed.StringUtil;

/**
 * Base implementation for an icon representing a move.
 */
public abstract class SwMoveIcon extends SwAutoScaleView {
    private static Logger log = new Logger(SwMoveIcon.class);

    /**
     * While true, onDraw paints the highlight fill whatever the highlighted or animation state is;
     * it starts as true.
     */
    public boolean active = true;
    protected FadeAnimator fadeAnimator = new FadeAnimator(0.5f);
    /**
     * Set only by setHighlight; while true, onDraw starts a new fade-out each time the animator
     * reports no animation.
     */
    private boolean sticky = false;
    /**
     * The path, bounds and paint are reused on every draw and reset before each use.
     */
    private Path outlinePath = new Path();
    private RectF bounds = new RectF();
    private Paint paint = new Paint();
    private boolean highlighted;

    public SwMoveIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInit();
    }

    public SwMoveIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    public SwMoveIcon(Context context) {
        super(context);
        onInit();
    }

    /**
     * Subclasses can override this (rather than override the constructor) to perform initialization
     * as this method will be called consistently.
     */
    protected void onInit() {

    }

    /**
     * Size comes from onMeasure instead, so this only logs an error and returns 0.
     */
    @Override
    public int getDrawnWidth() {
        log.error("should not be called");
        return 0;
    }

    @Override
    public int getDrawnHeight() {
        log.error("should not be called");
        return 0;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Both sides get the same rounded minimum scale, so a value of 47.6 measures the icon as
        // 48 by 48.
        int dim = Math.round(SwAutoScaleView.computeMinScale(this));
        setMeasuredDimension(dim, dim);
    }

    protected int getHighlightColor() {
        return Color.YELLOW;
    }

    abstract public boolean isInteractive();

    abstract public boolean hasCooldown();

    @Override
    protected void onDraw(Canvas canvas) {
        // update must run before the fraction and running state are read, so the rest of this draw
        // sees the current frame.
        boolean animate = fadeAnimator.update(this);
        if (!animate && sticky) {
            fadeAnimator.startFadeOut();
            invalidate();
        }

        // A fill is drawn for an active or highlighted icon, and also while a fade is still
        // running after the highlight was removed.
        boolean doHighlight = active || highlighted || fadeAnimator.isRunning();
        boolean doHover = hasCooldown() && isInteractive();

        outlinePath.reset();

        // TODO: determine this statically
        final float padding = 0.0f;
        // Padding is zero, so the rounded rectangle covers exactly the view's width and height.
        bounds.set(padding, padding, getWidth() + padding, getHeight() + padding);
        outlinePath.addRoundRect(bounds, 5.0f, 5.0f, Path.Direction.CW);

        paint.reset();
        paint.setAntiAlias(true);

        if (doHighlight) {
            paint.setStrokeWidth(1.0f);
            paint.setStyle(Paint.Style.FILL);
            int startColor = 0x20ffffff;
            // The fill comes from StringUtil.blendColors, given a translucent white and the
            // highlight color weighted by the animator's fraction.
            paint.setColor(StringUtil.blendColors(startColor, getHighlightColor(), fadeAnimator.getFraction()));
            canvas.drawPath(outlinePath, paint);
        }

        if (doHighlight || doHover) {
            // Outline
            paint.setStyle(Paint.Style.STROKE);
            // Interactive icons with a cooldown get a 2-pixel green outline; otherwise the outline
            // is 1-pixel gray.
            paint.setStrokeWidth(doHover ? 2 : 1);
            paint.setColor(doHover ? Color.GREEN : Color.GRAY);
            canvas.drawPath(outlinePath, paint);
        }

    }

    public void setHighlight(boolean highlight) {
        setHighlight(highlight, false);
    }

    /**
     * Turning off an active highlight, or any sticky call, starts a fade-out. Other calls jump the
     * fraction straight to 1 or 0. highlighted is only updated afterwards because the first branch
     * needs its previous value.
     */
    public void setHighlight(boolean highlight, boolean sticky) {
        this.sticky = sticky;
        if (highlighted && !highlight) {
            fadeAnimator.startFadeOut();
        } else if (sticky) {
            fadeAnimator.startFadeOut();
        } else {
            fadeAnimator.setFraction(highlight ? 1.0f : 0.0f);
        }
        this.highlighted = highlight;
        invalidate();
    }


}
