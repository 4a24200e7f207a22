package com.garvinex.swords.views.autoscale;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.StyleableAttrs;

import unnamed.FatalException;
import unnamed.Logger;

/**
 * Helper class for keeping autoscale state.
 *
 * Supports minimum sizes as a screen fraction or in inches, for both
 * dimensions together or for width and height separately, maximum
 * width and height percentages, and an optional aspect ratio.
 */
public class AutoScaleParams {
    private static Logger log = new Logger(AutoScaleParams.class);

    private float minWidthFraction;
    private float minHeightFraction;
    private float minWidthInches;
    private float minHeightInches;


    /**
     * Width and height may be scaled independently or together, or not at all.
     */
    private boolean widthEnabled = true;
    private boolean heightEnabled = true;

    private float maxWidthFraction;
    private float maxHeightFraction;

    /**
     * StyleId for inherited properties.
     */
    private int styleResId = 0;

	/**
	 * Desired aspect ratio.
	 */
    private float aspectRatio;

    /**
     * Set if size attributes were specified.
     */
    private boolean hasSizeParams = false;

    /**
     * Set if any autoscale attribute was specified.
     */
    private boolean enabled = false;


    /**
     * Set if aspect ratio was specified.
     */
    private boolean hasAspectRatio = false;


    /**
     * Set if the same minimum applies to both width and height.
     */
    private boolean squareParams = false;

    private boolean hasWidthLimit = false;
    private boolean hasHeightLimit = false;
    private boolean hasWidthSet = false;
    private boolean hasHeightSet = false;


    /**
     * @return helpful instance if set in XML or java (or else null)
     */
    public static AutoScaleParams create(Context context, AttributeSet attrs, float minWidthFraction, float minHeightFraction) {
        // A nonzero default counts as assigned even without XML; null comes back only when both
        // defaults are 0 and no enabling attribute is present.
        boolean assignParams = (minWidthFraction != 0 || minHeightFraction != 0);
        AutoScaleParams ap = new AutoScaleParams(context, attrs, minWidthFraction, minHeightFraction);
        return (assignParams || ap.isEnabled()) ? ap : null;
    }



	/**
	 * Scale a TypeFace to meet a minimum pixel height.
	 *
	 * @param typeface   The font to scale.
	 * @param height     The minimum desired height.
	 * @return the text size to use
	 */
	public static float scaleTextSize(Typeface typeface, float height) {
		// Measures at the target size, then scales linearly. E.g. target 40 px with a font height
		// of 50 px at size 40 gives size 32, whose height is 40.
		float fontHeight = getFontHeight(typeface, height);

		// Compute the adjusted text size to obtain the desired height.
		return height * height / fontHeight;
	}


	/**
	 * Get the text height at a given font size.
	 *
	 * @param typeface
	 * @param size    The text size.
	 * @return    The height from top to bottom.
	 */
	public static float getFontHeight(Typeface typeface, float size) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(size);
        paint.setAntiAlias(true);

        // Height of the font from top to bottom at the given text size.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.bottom - metrics.top;
	}


	/**
	 * Get the scale estimated to achieve the requested ascent height.
	 *
	 * Assumes a baseline of 0, ascent measured negative.
	 *
	 * @param typeface   The font to scale.
	 * @param height     The minimum desired height.
	 * @return scale
	 */
	public static float getFontAscentScale(Typeface typeface, float height) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(height);
        paint.setAntiAlias(true);

        Paint.FontMetrics metrics = paint.getFontMetrics();
        // top is negative, so negating it gives the ascent. E.g. height 40 and top -30 give 53.3.
        return  height * height / -metrics.top;
	}

	/**
	 * Draw text vertically centered on y, using the text's bounds.
	 *
	 * @param canvas
	 * @param textPaint
	 * @param text
	 * @param x
	 * @param y
	 */
	public static void drawCenteredText(Canvas canvas, Paint textPaint, String text, float x, float y) {
		//WARNING:  must init, not just declare
		Rect oBounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), oBounds);
		// Moves the baseline so the bounds' midpoint lands on y. E.g. top -30 and bottom 10 give y
		// + 10, putting the text from y - 20 to y + 20.
		float myY = y - (oBounds.bottom - oBounds.top)/2f - (oBounds.top);

		canvas.drawText(text, x, myY, textPaint);
	}


    /**
     * Apply minimum width limitations to the View's layout params.
     *
     * @param minWidthFraction
     * @param minWidthInches
     */
    public static void setWidthLimit(View view, int minWidthInches, float minWidthFraction) {
        applySizeLimits(view, minWidthInches, minWidthFraction, 0, 0);
    }

    /**
     * Apply minimum height limitations to the View's layout params.
     *
     * @param minHeightFraction
     * @param minHeightInches
     */
    public static void setHeightLimit(View view, int minHeightInches, float minHeightFraction) {
        applySizeLimits(view, 0, 0, minHeightInches, minHeightFraction);
    }

    /**
     * Apply minimum size limitations to the View's layout params.
     */
    public static void applySizeLimits(View view, int minWidthInches, float minWidthFraction,
                                        int minHeightInches, float minHeightFraction) {
        // Layout params must already be assigned to the view.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int reqWidth = params.width;
        int reqHeight = params.height;
        float screenShortSide = SwApplication.getScreenShortSide();
        // A zero inches argument keeps the current layout value and ignores the fraction;
        // otherwise the larger of the inches argument and the rounded short-side fraction wins,
        // e.g. 720 x 0.1 gives 72.
        int minWidth = (minWidthInches == 0) ? reqWidth : Math.max(minWidthInches, Math.round(screenShortSide * minWidthFraction));
        int minHeight = (minHeightInches == 0) ? reqHeight : Math.max(minHeightInches, Math.round(screenShortSide * minHeightFraction));

        // Apply new requests.
        if (minWidth != reqWidth || minHeight != reqHeight) {
            params.width = minWidth;
            params.height = minHeight;
            view.setLayoutParams(params);
        }
    }

    /**
     * Constructor
     */
    public AutoScaleParams(float minWidthFraction, float minHeightFraction) {
        applyMinSizes(minWidthFraction, minHeightFraction);
    }

    /**
     * Construct from XML attributes and java.
     */
    public AutoScaleParams(Context context, AttributeSet attrs, float minWidthFraction, float minHeightFraction) {
        // Attributes are read first so applyMinSizes sees hasSizeParams and leaves XML sizes in
        // place over the defaults.
        readAttributes(context, attrs);
        applyMinSizes(minWidthFraction, minHeightFraction);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, StyleableAttrs.SwAutoScaleImageView);
            final int numAttrs = styledAttrs.getIndexCount();
            for (int attrIndex = 0; attrIndex < numAttrs; attrIndex++) {
                final int attributeId = styledAttrs.getIndex(attrIndex);
                switch (attributeId) {
                    case 0: // min fraction
                        // Sets both dimensions at once and marks the params square, which
                        // getInchesMin, getScreenFractionMin and getMinPixels require.
                        minHeightFraction = minWidthFraction = styledAttrs.getFloat(attributeId, 0);
                        hasHeightLimit = hasWidthLimit = true;
                        hasSizeParams = enabled = true;
                        squareParams = true;
                        break;
                    case 1: // min inches
                        minHeightInches = minWidthInches = styledAttrs.getFloat(attributeId, 0);
                        hasHeightLimit = hasWidthLimit = true;
                        hasSizeParams = enabled = true;
                        squareParams = true;
                        break;
                    case 2: // min width fraction
                        // Per-dimension values never set squareParams.
                        minWidthFraction = styledAttrs.getFloat(attributeId, 0);
                        hasWidthSet = hasWidthLimit = true;
                        hasSizeParams = enabled = true;
                        break;
                    case 3: // min width inches
                        minWidthInches = styledAttrs.getFloat(attributeId, 0);
                        hasWidthSet = hasWidthLimit = true;
                        hasSizeParams = enabled = true;
                        break;
                    case 4: // min height fraction
                        minHeightFraction = styledAttrs.getFloat(attributeId, 0);
                        hasHeightSet = hasHeightLimit = true;
                        hasSizeParams = enabled = true;
                        break;
                    case 5: // min height inches
                        minHeightInches = styledAttrs.getFloat(attributeId, 0);
                        hasHeightSet = hasHeightLimit = true;
                        hasSizeParams = enabled = true;
                        break;
					case 6: // aspect ratio
						aspectRatio = styledAttrs.getFloat(attributeId, 0);
                        hasAspectRatio = true;
                        hasSizeParams = enabled = true;
						break;
                    case 7: // width enabled
                        // Enables the params without requesting a size, so create() still returns
                        // an instance.
                        widthEnabled = styledAttrs.getBoolean(attributeId, true);
                        enabled = true;
                        break;
                    case 8: // height enabled
                        heightEnabled = styledAttrs.getBoolean(attributeId, true);
                        enabled = true;
                        break;
                    case 9: // max width percent
                        // XML gives a percentage, stored as a fraction, e.g. 50 becomes 0.5.
                        maxWidthFraction = styledAttrs.getFloat(attributeId, 0) / 100.0f;
                        hasWidthLimit = true;
                        hasSizeParams = enabled = true;
                        break;
                    case 10: // max height percent
                        maxHeightFraction = styledAttrs.getFloat(attributeId, 0) / 100.0f;
                        hasHeightLimit = true;
                        hasSizeParams = enabled = true;
                        break;
                    case 11: // style
                        styleResId = styledAttrs.getResourceId(attributeId, 0);
                        // Only a nonzero resource id enables the params.
                        if (styleResId != 0) {
                            enabled = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            styledAttrs.recycle();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStyleResId() {
        return styleResId;
    }

    /**
     * Apply common min size values.
     */
    private void applyMinSizes(float minWidthFraction, float minHeightFraction) {
        // Lowest precedence is parent values, if any.
        if (!hasSizeParams) {
            if (minWidthFraction != 0) {
                this.minHeightFraction = this.minWidthFraction = minWidthFraction;
                this.hasHeightLimit = this.hasWidthLimit = true;
                this.squareParams = true;
            }
            if (minHeightFraction != 0) {
                this.minHeightInches = this.minWidthInches = minHeightFraction;
                this.hasHeightLimit = this.hasWidthLimit = true;
                this.squareParams = true;
            }
        }
    }

    /**
     * Allow parent to set aspect ratio.
     * @param aspectRatio
     */
    public void setAspectRatio(float aspectRatio) {
        // Specific values always override parent values.
        if (!hasAspectRatio && !(hasWidthSet && hasHeightSet)) {
            // Only the first accepted call takes effect, since hasAspectRatio is then set.
            this.aspectRatio = aspectRatio;
            hasAspectRatio = true;
        }
    }

    public boolean isWidthEnabled() {
        return widthEnabled;
    }

    public void setWidthEnabled(boolean widthEnabled) {
        this.widthEnabled = widthEnabled;
    }

    public boolean isHeightEnabled() {
        return heightEnabled;
    }

	public float getInchesMin() {
        // Square params share one minimum; the width value is returned for both.
        log.assertTrue(squareParams, "getInchesMin requires square params");
        return minWidthInches;
	}

    public float getScreenFractionMin() {
        log.assertTrue(squareParams, "getScreenFractionMin requires square params");
        return minWidthFraction;
    }

    private int getMinPixels() {
        log.assertTrue(squareParams, "getMinPixels requires square params");
        return Math.round(SwApplication.scaleToMax(minWidthFraction, minWidthInches));
    }

    public float getTextSize(Typeface typeface) {
        // The rounded minimum pixel size is used as the target font height, top to bottom.
        return scaleTextSize(typeface, getMinPixels());
    }

    public int checkMinPixels(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = MeasureSpec.getSize(widthMeasureSpec);
        int textHeight = MeasureSpec.getSize(heightMeasureSpec);
        int minPixels = getMinPixels();
        // Warns only when both dimensions fall below the minimum; the minimum is returned either
        // way.
        if (textWidth < minPixels && textHeight < minPixels) {
            log.warn("minPixels ", minPixels, " exceeds ", textWidth, "x", textHeight);
        }
        return minPixels;
    }

    private int clampWidth(int measuredSize) {
        int maxSize;
        // The 0 becomes an EXACTLY spec of 0 in the measure-spec methods.
        if (!hasWidthLimit) {
            // Without a width limit, no width is requested.
            maxSize = 0;
        } else {
            // Width uses the screen long side, as SwAutoScaleView.computeScale does.
            int minPixels = Math.round(Math.max(
                    SwApplication.getScreenDensity() * minWidthInches,
                    SwApplication.getScreenLongSide() * minWidthFraction));
            // The minimum is capped by the available size, e.g. available 600 with minimum 720
            // gives 600.
            maxSize = Math.min(measuredSize, minPixels);
        }
        return maxSize;
    }

    private int resolveWidthSpec(int widthSpec) {
        int screenWidth;
        switch (MeasureSpec.getMode(widthSpec)) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                screenWidth = MeasureSpec.getSize(widthSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                // With no parent limit, the long side stands in for width.
                screenWidth = SwApplication.getScreenLongSide();
                break;
            default:
                // MeasureSpec has three modes, so valid specs never reach this.
                throw new FatalException("unknown measure spec mode");

        }
        return screenWidth;
    }

    private int clampHeight(int measuredSize) {
        int maxSize;
        if (!hasHeightLimit) {
            // Without a height limit, no height is requested.
            maxSize = 0;
        } else {
            int minPixels = Math.round(Math.max(
                    SwApplication.getScreenDensity() * minHeightInches,
                    SwApplication.getScreenShortSide() * minHeightFraction));
            maxSize = Math.min(measuredSize, minPixels);
        }
        return maxSize;
    }

    private int resolveHeightSpec(int heightSpec) {
        int screenHeight;
        switch (MeasureSpec.getMode(heightSpec)) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                screenHeight = MeasureSpec.getSize(heightSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                // With no parent limit, the short side stands in for height.
                screenHeight = SwApplication.getScreenShortSide();
                break;
            default:
                throw new FatalException("unknown measure spec mode");

        }
        return screenHeight;
    }

    /**
     * Compute adjusted MeasureSpec for width, based on parent params.
     */
    public int getExactWidthMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs when width is limited, or when a height limit can constrain width through the
        // aspect ratio; otherwise the parent's spec is returned unchanged.
        if (hasWidthLimit || (hasHeightLimit && hasAspectRatio)) {
            int desiredWidth;
            // A nonzero max percent replaces the minimum: width becomes that fraction of the
            // available width.
            if (maxWidthFraction != 0) {
                desiredWidth = Math.round(maxWidthFraction * resolveWidthSpec(widthMeasureSpec));
            } else {
                desiredWidth = clampWidth(resolveWidthSpec(widthMeasureSpec));
            }
            int desiredHeight;
            if (maxHeightFraction != 0) {
                desiredHeight = Math.round(maxHeightFraction * resolveHeightSpec(heightMeasureSpec));
            } else {
                desiredHeight = clampHeight(resolveHeightSpec(heightMeasureSpec));
            }
            if (hasAspectRatio) {
                if (desiredHeight > 0) {
                    final float targetAspectRatio = (float) desiredWidth / desiredHeight;
                    // Only narrows the width, never widens it. E.g. 300x100 with ratio 2 becomes
                    // 200x100.
                    if (targetAspectRatio > aspectRatio) {
                        log.verify(aspectRatio * desiredHeight <= desiredWidth, "getExactWidthMeasureSpec tAR ", targetAspectRatio, " aR ", aspectRatio, " tH ", desiredHeight, " tW ", desiredWidth);
                        desiredWidth = Math.round(aspectRatio * desiredHeight);
                    }
                } else {
                    // With height 0 the ratio cannot be applied and the width stays as computed.
                    log.warn("computeWidthMeasureSpec bad height aR ", aspectRatio, " tH ", desiredHeight, " tW ", desiredWidth);
                }
            }
            // EXACTLY forces the child to this size, even when it is 0.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
        }
        return widthMeasureSpec;
    }

    /**
     * Compute adjusted MeasureSpec for height, based on parent params.
     */
    public int getExactHeightMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
        // Mirrors getExactWidthMeasureSpec so both dimensions are derived from the same inputs.
        if (hasHeightLimit || (hasWidthLimit && hasAspectRatio)) {
            // Apply absolute max width.
            int desiredWidth;
            if (maxWidthFraction != 0) {
                desiredWidth = Math.round(maxWidthFraction * resolveWidthSpec(widthMeasureSpec));
            } else {
                desiredWidth = clampWidth(resolveWidthSpec(widthMeasureSpec));
            }

            // Apply minimum and maximum heights.
            int desiredHeight;
            if (maxHeightFraction != 0) {
                desiredHeight = Math.round(maxHeightFraction * resolveHeightSpec(heightMeasureSpec));
            } else {
                desiredHeight = clampHeight(resolveHeightSpec(heightMeasureSpec));
            }
            if (hasAspectRatio) {
                // Maximum aspect ratio to keep the requested min height.
                if (desiredHeight > 0) {
                    final float targetAspectRatio = (float) desiredWidth / desiredHeight;
                    // Only shortens the height. E.g. 200x150 with ratio 2 gives height 100.
                    if (targetAspectRatio < aspectRatio) {
                        log.verify(desiredWidth / aspectRatio <= desiredHeight, "getExactHeightMeasureSpec tAR ", targetAspectRatio, " aR ", aspectRatio, " tH ", desiredHeight, " tW ", desiredWidth);
                        desiredHeight = Math.round(desiredWidth / aspectRatio);
                    }
                } else {
                    log.warn("computeHeightMeasureSpec bad height aR ", aspectRatio, " tH ", desiredHeight, " tW ", desiredWidth);
                }
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
        }
        return heightMeasureSpec;
    }

}
