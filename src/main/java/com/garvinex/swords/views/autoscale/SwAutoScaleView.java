package com.garvinex.swords.views.autoscale;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.StyleableAttrs;

import unnamed.Logger;

/**
 * General View which scales its drawn geometry based on screen size and resolution.
 *
 * Similar to SwAutoScaleImageView but paints itself.
 *
 * Supports XML attributes for the minimum screen fraction and the minimum size in inches.
 */
public abstract class SwAutoScaleView extends View
    implements AutoScaleTarget {
    private static Logger log = new Logger(SwAutoScaleView.class);

    public float screenFractionMin;
    public float inchesMin;


    public SwAutoScaleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The no-attributes constructor skips this, so both minimums stay 0 until set and
        // computeMinScale logs an error.
        setAttributes(this, context, attrs);
    }

    public SwAutoScaleView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(this, context, attrs);
    }

    public SwAutoScaleView(final Context context) {
        super(context);
    }

    /**
     * Read ScaleView attributes from the XML resource and init the view.
     *
     * @param attrs
     */
    public static void setAttributes(AutoScaleTarget dest, Context context, AttributeSet attrs) {
        // Shares the SwAutoScaleImageView styleable; only indexes 0 and 1 are read here, other
        // attributes are ignored.
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, StyleableAttrs.SwAutoScaleImageView);
        final int numAttrs = styledAttrs.getIndexCount();
        for (int attrIndex = 0; attrIndex < numAttrs; attrIndex++) {
            final int attributeId = styledAttrs.getIndex(attrIndex);
            switch (attributeId) {
                case 0: // minimum screen fraction
                    dest.setScreenFractionMin(styledAttrs.getFloat(attributeId, 0));
                    break;
                case 1: // minimum inches
                    dest.setInchesMin(styledAttrs.getFloat(attributeId, 0));
                    break;
                default:
                    break;
            }
        }
        // A TypedArray must be recycled after reading.
        styledAttrs.recycle();
    }


    @Override
    public float getScreenFractionMin() {
        return screenFractionMin;
    }

    @Override
    public void setScreenFractionMin(float screenFractionMin) {
        this.screenFractionMin = screenFractionMin;
    }

    @Override
    public float getInchesMin() {
        return inchesMin;
    }

    @Override
    public void setInchesMin(float inchesMin) {
        this.inchesMin = inchesMin;
    }

    /**
     * Resolve the default scaling based on the min screen fraction or inches size.
     *
     * @return float
     */
    public static float computeMinScale(AutoScaleTarget s) {
        // Only logs; the result of scaleToMax is returned even when neither minimum is positive.
        if (!(s.getScreenFractionMin() > 0 || s.getInchesMin() > 0)) {
            log.error("Did you forget to set min view dimensions?");
        }
        return SwApplication.scaleToMax(s.getScreenFractionMin(), s.getInchesMin());
    }

    /**
     * Resolve the scale for the drawn contents based on the min screen fraction or inches size.
     *
     * @return float
     */
    public static float computeScale(AutoScaleTarget s) {
        // Compute min width and height in pixels .
        int minWidth = Math.round(Math.max(SwApplication.getScreenDensity() * s.getInchesMin(), SwApplication.getScreenLongSide() * s.getScreenFractionMin()));
        // Width uses the long side and height the short side. E.g. getScreenDensity() 160 and 0.5
        // inches give 80, long side 1280 times 0.1 gives 128; the larger, 128, is used. A drawn
        // width or height of 0 makes the scale infinite or NaN.
        int minHeight = Math.round(Math.max(SwApplication.getScreenDensity() * s.getInchesMin(), SwApplication.getScreenShortSide() * s.getScreenFractionMin()));

        // If the drawn contents are partially off-screen, clamp down the min size to the available screen space.
        if (minWidth > SwApplication.getScreenLongSide()) {
            minWidth = SwApplication.getScreenLongSide();
        }
        if (minHeight > SwApplication.getScreenShortSide()) {
            minHeight = SwApplication.getScreenShortSide();
        }

        // Use the smaller of the width and height scales.
        return Math.min(1.0f * minWidth / s.getDrawnWidth(), 1.0f * minHeight / s.getDrawnHeight());
    }


    /**
     * If view drawing is too small to meet minimum width or height, scale up.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);

        // The parent's spec sizes do not limit the result; size is the drawn size times the scale.
        float autoScale = computeScale(this);
        // Casting truncates, e.g. 100 at scale 1.337 measures 133, while SwAutoScaleImageView
        // rounds.
        setMeasuredDimension((int)(autoScale * getDrawnWidth()), (int)(autoScale * getDrawnHeight()));
    }

    @Override
    public abstract int getDrawnWidth();

    @Override
    public abstract int getDrawnHeight();

    public int getScaledWidth() {
        return (int)(getDrawnWidth() * computeScale(this));
    }

    public int getScaledHeight() {
        return (int)(getDrawnHeight() * computeScale(this));
    }

    /**
     * Scale the canvas to match the measured size.
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Scale up the drawn image to match the size we told the parent layout (in onMeasure).
        float autoScale = computeScale(this);
        // The scale stays on this canvas for the rest of the pass, so content drawn in drawn-size
        // units fills the measured size.
        canvas.scale(autoScale, autoScale);
        super.onDraw(canvas);
    }
}
