/*
 * Draws a horizontal bar from stretched thermometer bitmaps in one of two modes. In hit-point
 * mode, with no timer style set, the fill follows hp/maxHp in blue or red, a gold ghost fades over
 * recent damage, and ticks mark earlier values. In timer mode the fill follows fraction in the
 * timer style's bitmap, with an optional alternate overlay. The bar's full length is maxHp scaled
 * against displayMax, and it is mirrored to grow from the right unless fillFromLeft is set.
 * Setters and onDraw share the tick list under its lock.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.StyleableAttrs;
import com.garvinex.swords.views.autoscale.AutoScaleParams;

import java.util.ArrayList;

import unnamed.AnimationTimer;
import unnamed.BitmapLoader;
import unnamed.CombatActor;
import unnamed.Logger;
import unnamed.ResourceSource;

/**
 * Reusable health / other thermometer style bar.
 */
public class SwHealthBarView extends View {
    private static Logger log = new Logger(SwHealthBarView.class);

    /**
     * Loaded once per class and stretched to whatever span is drawn.
     */
    private static final Bitmap blueBar = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/blue_center_6x13.png"));
    private static final Bitmap redBar = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/red_center_6x13.png"));
    private static final Bitmap goldBar = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/gold_center_6x13.png"));
    private static final Bitmap purpleBar = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/purple_center_6x13.png"));

    /** If true, bar is drawn starting at left */
    public boolean fillFromLeft = false;

    /**
     * Both start at 1000, so the bar is full before any value is set.
     */
    private int hp = 1000;
    private int maxHp = 1000;
    /**
     * Value before the last change; the span between it and hp forms the gold ghost.
     */
    private int previousHp;
    /**
     * Animation time of the last change; 0 means no ghost is drawn.
     */
    private long hpChangeTime;
    /**
     * A non-null timer style switches onDraw into timer mode.
     */
    private RarityTier timerStyle = null;
    private RarityTier alternateTimerStyle = null;
    /**
     * fraction is read only in timer mode, alternateFraction only when an alternate style is set;
     * both scale maxW.
     */
    private float fraction;
    private float alternateFraction;

    private AutoScaleParams autoScaler;

    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Paint paint = new Paint();

    /** Value that the full bar width stands for */
    private int displayMax = 1000;

    /** Values at which tick marks are drawn */
    private final ArrayList<Integer> tickValues = new ArrayList<Integer>();
    private int tickColor;
    private boolean thickTicks = false;

    private boolean warningEnabled = true;

    public SwHealthBarView(Context context) {
        super(context);
        init(context, null);
    }

    public SwHealthBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwHealthBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        SwApplication.initEditMode(this);
        // Supplies the exact height spec used by onMeasure.
        autoScaler = new AutoScaleParams(context, attrs, 0.02f, 0.05f);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SwHealthBarView);
        int N = a.getIndexCount();
        // Only attribute index 0 is handled; any string other than "true" leaves fillFromLeft
        // false.
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            //noinspection SwitchStatementWithTooFewBranches
            switch (attr) {
                case 0: // fillFromLeft
                    fillFromLeft = a.getString(attr).equals("true");
                    break;
            }
        }
        a.recycle();
        // Set after attribute parsing so it matches the side: blue for a left-filling bar, red
        // otherwise, like the hit-point fill bitmaps.
        tickColor = fillFromLeft ? Color.BLUE : Color.RED;
    }

    public void setStyleTimer(RarityTier style) {
        timerStyle = style;
        invalidate();
    }

    public void setStyleTimerAlternate(RarityTier style) {
        alternateTimerStyle = style;
        invalidate();
    }

    public void setTickColor(int color) {
        tickColor = color;
        invalidate();
    }

    @SuppressWarnings("SameParameterValue")
    public void setTickThick(boolean thick) {
        thickTicks = thick;
        invalidate();
    }

    private Bitmap bitmapFor(RarityTier style) {
        Bitmap fillBitmap;
        // A null style is asserted; an unhandled value is reported and falls back to gold.
        log.assertNotNull(style, "getColorSchemeBitmap with null color scheme; was it not set?");
        switch (style) {
            case GOLD: fillBitmap = goldBar; break;
            case PURPLE: fillBitmap = purpleBar; break;
            case BLUE: fillBitmap = blueBar; break;
            case RED: fillBitmap = redBar; break;
            default: log.fail("TODO ", style);
                fillBitmap = goldBar;
        }
        return fillBitmap;
    }

    public void setStats(CombatActor stats) {
        // Passes the actor's speed as the current value and its energy max as the maximum.
        setHpAndMax(stats.getSpeed(), stats.getEnergyMax());
    }
    
    public void setHpAndMax(int hp, int max) {
        this.hp = hp;
        this.maxHp = max;
        // Resetting previousHp means no ghost is drawn, and displayMax makes max the full width.
        // Below max, one tick sits at max, for example hp 600 of 1000 puts a tick at the bar's
        // end.
        previousHp = hp;
        displayMax = max;
        synchronized (tickValues) {
            tickValues.clear();
            if (hp < max) tickValues.add(max);
        }
        invalidate();
    }

    public void updateHpFromStats(CombatActor stats) {
        updateHp(stats.getSpeed());
    }

    public void updateHp(int newHp) {
        log.assertTrue(newHp >= 0, "updateHp ", newHp);
        // An unchanged value is ignored. A drop adds a tick at the old value and any rise clears
        // all ticks, so 800 to 650 adds a tick at 800 and a later 650 to 700 removes it.
        if (hp != newHp) {
            previousHp = hp;
            hp = newHp;
            hpChangeTime = AnimationTimer.getAnimTimeMillis();
            synchronized (tickValues) {
                if (hp != previousHp) {
                    if (hp < previousHp) tickValues.add(previousHp);
                    else tickValues.clear();
                }
            }
            invalidate();
        }
    }

    public void setTimerFractionRemaining(float fraction) {
        // Posts a HealthBarUpdater carrying the fraction to the view's message queue instead of
        // setting it directly.
        post(new HealthBarUpdater(this, fraction));
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
        invalidate();
    }

    public void setAlternateFraction(float fraction) {
        this.alternateFraction = fraction;
        invalidate();
    }

    /**
     * Points are fractions of displayMax, rounded, so 0.25 with displayMax 1000 becomes 250. No
     * invalidate happens, so the ticks appear at the next redraw.
     */
    public void setTickPoints(ArrayList<Float> points) {
        synchronized (tickValues) {
            tickValues.clear();
            for (float i : points) {
                int tickValue = Math.round(i * displayMax);
                tickValues.add(tickValue);
            }
        }
    }

    public boolean isLowHp() {
        // Strictly below a quarter: 249 of 1000 is low, 250 is not; isHpQuarterOrLess runs the
        // same test.
        return (hp < 0.25f*displayMax);
    }

    public boolean isHpQuarterOrLess() {
        return (hp < 0.25f*displayMax);
    }

    public void setWarningEnabled(boolean enabled) {
        warningEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width passes through; otherwise the width becomes exact. The height
        // always comes from autoScaler.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec,
                    autoScaler.getExactHeightMeasureSpec(widthMeasureSpec, heightMeasureSpec));
        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.EXACTLY),
                    autoScaler.getExactHeightMeasureSpec(widthMeasureSpec, heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) return;

        super.onDraw(canvas);
        int h = getHeight();

        // Pixel length for maxHp relative to displayMax: width 300, maxHp 500 and displayMax 1000
        // give 150.
        int maxW = Math.round((float) (getWidth() * maxHp) / displayMax);
        boolean timerMode = (timerStyle != null);
        // Fill length: in hit-point mode, width 300 and hp 250 of 1000 give 75.
        int timerW = (timerMode) ? Math.round(fraction * maxW)
                : Math.round(maxW * (hp /(float) maxHp));

        // Mirroring makes every later x coordinate measure from the right edge.
        if (!fillFromLeft) {
            canvas.translate(getWidth(), 0);
            canvas.scale(-1, 1);
        }

        Bitmap fillBitmap;
        if (timerMode) {
            fillBitmap = bitmapFor(timerStyle);
        } else {
            // Hit-point mode ignores styles: blue when filling from the left, red otherwise.
            fillBitmap = (fillFromLeft) ? blueBar : redBar;
        }
        srcRect.set(0, 0, fillBitmap.getWidth(),
                fillBitmap.getHeight());
        dstRect.set(0, 0, timerW, getHeight());
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(fillBitmap, srcRect, dstRect, paint);

        if (alternateTimerStyle != null) {
            Bitmap altBitmap = bitmapFor(alternateTimerStyle);
            int altW = Math.round(maxW * alternateFraction);
            srcRect.set(0, 0, altBitmap.getWidth(), altBitmap.getHeight());
            dstRect.set(0, 0, altW, getHeight());
            canvas.drawBitmap(altBitmap, srcRect, dstRect, paint);
        }

        // remaining capacity is in empty space (for fillFromLeft, to right of bar)
        dstRect.set(timerW, 0, maxW, getHeight());
        paint.setColor(0xA0000000);
        canvas.drawRect(dstRect, paint);
        // and show "current" in negative, in missing space
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(0, getHeight());
        canvas.scale(1, -1);
        paint.setAlpha(64);
        canvas.drawBitmap(fillBitmap, srcRect, dstRect, paint);
        canvas.restore();
        
        if (!timerMode) {
            // if hp recently damaged, draw gold ghost fading away
            int prevW = Math.round(maxW * (previousHp /(float) maxHp));
            if (hpChangeTime != 0) {
                // Fades over one second with alpha floor(255.99*(1-dt)), so dt 0.25 gives 191. At
                // one second hpChangeTime resets to 0, which ends the ghost and its redraw loop.
                float dt = (AnimationTimer.getAnimTimeMillis() - hpChangeTime)*0.001f;
                float fadeTime = 1f;
                float fade = dt/ fadeTime;
                if (dt >= fadeTime) {
                    hpChangeTime = 0;
                } else {
                    dstRect.set(timerW, 0, prevW, getHeight());
                    paint.setAlpha((int) Math.floor(255.99f*(1f -fade)));
                    canvas.drawBitmap(goldBar, srcRect, dstRect, paint);
                    invalidate();
                }
            }
        }

        // draw tick marks
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(tickColor);
        // Ticks are 1% of maxW when thick and 0.5% otherwise, at least 1 px; maxW 300 gives 3 or
        // 2.
        int tickSize = Math.round((thickTicks) ? 0.010f*maxW : 0.005f*maxW);
        if (tickSize < 1) tickSize = 1;
        synchronized (tickValues) {
            int tickCount = tickValues.size();
            for (int i = 0; i < tickCount; ++i) {
                // A tick ends at its value's position and is clamped so a tick at 0 stays visible.
                int tickW = Math.round((tickValues.get(i) / (float) maxHp) * maxW);
                if (tickW < tickSize) tickW = tickSize;
                canvas.drawRect(tickW - tickSize, 0, tickW, h, paint);
            }
        }

        // The red border appears only for a left-filling hit-point bar below a quarter with
        // warnings on. It is inset by half the stroke so it stays inside; h 20 gives a 4 px border
        // inset by 2.
        if (!timerMode && fillFromLeft && isLowHp() && warningEnabled) {
            float borderW = 0.2f * h;
            float halfBorder = 0.5f * borderW;
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderW);
            canvas.drawRect(halfBorder, halfBorder, maxW-halfBorder, h-halfBorder, paint);
        }

    }
}
