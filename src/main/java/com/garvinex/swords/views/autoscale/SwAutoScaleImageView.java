/*
 * Shows an ImageView's drawable enlarged so that it meets a minimum size relative to the screen.
 * Each constructor creates an AutoScaleParams, which supplies the screen-fraction and inch
 * minimums through the AutoScaleTarget getters. SwAutoScaleView.computeScale combines those
 * minimums with the drawable's intrinsic size to get a single scale factor. onMeasure reports the
 * scaled size and onDraw scales the canvas by the same factor, so the drawing fills the measured
 * bounds. The getters depend on the AutoScaleParams asserting that one minimum covers both
 * dimensions.
 */
package com.garvinex.swords.views.autoscale;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garvinex.swords.SwApplication;

import unnamed.Logger;

/**
 * ImageView which scales its drawable up to a minimum size relative to the screen.
 */
public class SwAutoScaleImageView extends ImageView
    implements AutoScaleTarget {
    private static Logger log = new Logger(SwAutoScaleImageView.class);

    private AutoScaleParams autoscale;


	public SwAutoScaleImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
        autoscale = new AutoScaleParams(context, attrs, 0.06f, 0.20f);
        applyAutoscale();
    }

	public SwAutoScaleImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
        autoscale = new AutoScaleParams(context, attrs, 0.06f, 0.20f);
        applyAutoscale();
    }

	public SwAutoScaleImageView(final Context context) {
		super(context);
        // Unlike the other two constructors, this one reads no attributes and does not call
        // initEditMode.
        autoscale = new AutoScaleParams(0.06f, 0.20f);
    }


    /**
     * Check for editing mode, apply parameters.
     */
    private void applyAutoscale() {
        SwApplication.initEditMode(this);
    }


    /**
     * Set autoscale params for this element.
     * @param autoscale
     */
    public void setAutoscale(AutoScaleParams autoscale) {
        this.autoscale = autoscale;
        applyAutoscale();
    }

    @Override
    public float getScreenFractionMin() {
        return autoscale.getScreenFractionMin();
    }

    @Override
    public void setScreenFractionMin(float screenFractionMin) {
        // The minimums come only from AutoScaleParams, so this setter stores nothing and only
        // reports a failure to the logger.
        log.fail("Should not be called");
    }

    @Override
    public float getInchesMin() {
        return autoscale.getInchesMin();
    }

    @Override
    public void setInchesMin(float inchesMin) {
        log.fail("Should not be called");
    }


    @Override
    public int getDrawnWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    @Override
    public int getDrawnHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    public int getScaledWidth() {
        // This truncates with a cast, while onMeasure rounds, so the two can differ by one pixel.
        return (int)(getDrawnWidth() * SwAutoScaleView.computeScale(this));
    }

    public int getScaledHeight() {
        return (int)(getDrawnHeight() * SwAutoScaleView.computeScale(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, with a 1920x1080 screen, a fraction of 0.06 and zero inches, the minimums
        // are 115x65. A 100x50 drawable then gets min(1.15, 1.3) = 1.15 and measures 115x58. The
        // parent's specs are ignored.
        float scale = SwAutoScaleView.computeScale(this);
        int intrinsicWidth = getDrawnWidth();
        int intrinsicHeight = getDrawnHeight();
        setMeasuredDimension(Math.round(intrinsicWidth * scale), Math.round(intrinsicHeight * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Scale up the drawn image to match the size we told the parent layout (in onMeasure).
        float autoScale = SwAutoScaleView.computeScale(this);
        canvas.scale(autoScale, autoScale);
        getDrawable().draw(canvas);
    }
}
