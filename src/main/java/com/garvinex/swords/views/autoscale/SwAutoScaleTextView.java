package com.garvinex.swords.views.autoscale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.garvinex.swords.SwApplication;

import unnamed.FadeAnimator;
import unnamed.Logger;

/**
 * TextView which scales its text size based on screen size and resolution,
 * and which can fade its text in and out.
 */
public class SwAutoScaleTextView extends TextView {
    private static Logger log = new Logger(SwAutoScaleTextView.class);

    private AutoScaleParams autoscale;


    private FadeAnimator fadeEffect = null;
    private FadeDoneListener fadeDoneCallback = null;

    // Color cache.
	private int textRgb;
	private int textAlpha;


	public SwAutoScaleTextView(final Context context) {
		super(context);
        autoscale = new AutoScaleParams(0.06f, 0.20f);
        applyAutoscale();
    }

	public SwAutoScaleTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
        autoscale = new AutoScaleParams(context, attrs, 0.06f, 0.20f);
        applyAutoscale();
    }

	public SwAutoScaleTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
        autoscale = new AutoScaleParams(context, attrs, 0.06f, 0.20f);
        applyAutoscale();
    }


    /**
     * Check for editing mode, apply parameters.
     */
    private void applyAutoscale() {
        SwApplication.initEditMode(this);
        // May be called from the super constructor before autoscale is assigned.
        if (autoscale != null) {
           // Text size is in pixels and depends on the typeface's metrics, so it is recomputed
           // whenever params or typeface change.
           setTextSize(TypedValue.COMPLEX_UNIT_PX, autoscale.getTextSize(getTypeface()));
        }
        updateTextColorCache();
    }


    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        // Font height varies by typeface, so the pixel text size must be derived again for the new
        // one.
        applyAutoscale();
    }

    /**
     * Set autoscale params for this element.
     * @param autoscale
     */
    public void setAutoscale(AutoScaleParams autoscale) {
        // Replaces the params and reapplies the text size immediately.
        this.autoscale = autoscale;
        applyAutoscale();
    }


    /**
     * Set callback to be invoked after fade-in or fade-out.
     * @param cb
     */
    public void setFadeDoneCallback(FadeDoneListener cb) {
        fadeDoneCallback = cb;
    }


    /**
     * Start a fade-in animation and make the view visible.
     * @param fadeFromTurn
     * @param fadeToTurn
     */
    public void fadeIn(float fadeFromTurn, float fadeToTurn) {
        FadeAnimator anim = new FadeAnimator(fadeFromTurn);
        anim.restartFadeOut(fadeFromTurn, fadeToTurn);
        fadeEffect = anim;
        setVisibility(VISIBLE);
        // draw() advances the fade on each pass and ends it.
        this.invalidate();
    }

    /**
     * Start a fade-out animation and make the view visible until it finishes.
     * @param fadeFromTurn
     * @param fadeToTurn
     */
    public void fadeOut(float fadeFromTurn, float fadeToTurn) {
        FadeAnimator anim = new FadeAnimator(fadeFromTurn);
        anim.restartFadeIn(fadeFromTurn, fadeToTurn);
        fadeEffect = anim;
        setVisibility(VISIBLE);
        this.invalidate();
    }

    /**
     * Get values needed when applying alpha.
     */
    private void updateTextColorCache() {
        // Caches the caller's color so draw() can rebuild it with a faded alpha. E.g. 0x80FF0000
        // gives rgb 0xFF0000 and alpha 0x80.
        int textColor = getTextColors().getDefaultColor();
        textRgb   = 0x00FFFFFF & textColor;
        // Masking after the shift drops the sign-extended bits of colors with alpha above 0x7F,
        // keeping alpha in 0..255.
        textAlpha = 0x000000FF & (textColor >> 24);
    }

    @Override
    public void setTextColor(final int color) {
        super.setTextColor(color);
        // The cache is refreshed only through this override, so fading always scales from the
        // caller's alpha.
        updateTextColorCache();
    }

    @Override
    public void draw(Canvas canvas) {
        if (fadeEffect != null) {
            fadeEffect.update(this);
            // Calls super to bypass the override, so the cache keeps the unfaded color and each
            // frame scales from the original alpha instead of compounding.
            super.setTextColor(textRgb | (0xFF000000 & (fadeEffect.scaleToFraction(textAlpha) << 24)));
            if (fadeEffect.isFinished()) {
                // A fraction under 0.01 counts as fully faded out; the view is then hidden and the
                // listener told so.
                boolean visibleToInvisible = fadeEffect.getFraction() < 0.01f;
                if (visibleToInvisible) {
                    setVisibility(INVISIBLE);
                }
                // Cleared before the callback so a listener that starts a new fade keeps it.
                fadeEffect = null;
                if (fadeDoneCallback != null) {
                    fadeDoneCallback.onFadeDone(visibleToInvisible);
                }
            }
        }
        super.draw(canvas);
    }
}
