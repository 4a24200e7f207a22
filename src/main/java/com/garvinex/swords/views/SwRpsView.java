/*
 * Draws the aspects of an ElementSet as a row of icons, optionally framed by a rounded outline:
 * yellow when the set is stronger than an opponent set, red when it is weaker and the view is
 * highlighted. Each setRps variant sets the outline flags, loads one icon per aspect, and triggers
 * a redraw and a relayout. onMeasure makes the view icon count times icon width wide and one icon
 * size tall, with the icon size taken from computeMinScale. showStrongOutline and showWeakOutline
 * empty the icon list, so the view draws only its frame, one icon wide.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.SwAutoScaleView;

import java.util.ArrayList;

import unnamed.Aspect;
import unnamed.BitmapLoader;
import unnamed.ElementSet;
import unnamed.Logger;
import unnamed.ResourceSource;

public class SwRpsView extends SwAutoScaleView
{
    private static Logger log = new Logger(SwRpsView.class) ;

    private static final ResourceSource[] iconAssets = new ResourceSource[] {
            new ResourceSource("assets:icons/rps/neutral_64x64.png"),
            new ResourceSource("assets:icons/rps/wind_64x64.png"),
            new ResourceSource("assets:icons/rps/flame_64x64.png"),
            new ResourceSource("assets:icons/rps/river_64x64.png"),
            new ResourceSource("assets:icons/rps/stone_64x64.png"),
            new ResourceSource("assets:icons/rps/spirit_64x64.png"),
    } ;
    public static final Bitmap iconFor(Aspect aspect)
    {
        // rpsType indexes the six-entry table, so it must lie between 0 and 5; every call goes
        // through BitmapLoader.load.
        ResourceSource source = iconAssets[aspect.rpsType] ;
        return BitmapLoader.load(source) ;
    }

    private ArrayList<Bitmap> bitmaps ;
    private int iconSize ;
    private int compactIconWidth ;
    private boolean outlineEnabled = true ;
    public float strokeWidth = 2 ;

    private ElementSet rps ;
    private boolean strongOutline = false;
    private boolean weakOutline = false;
    private boolean highlighted = true ;

    private final Paint paint = new Paint();
    private final RectF outlineRect = new RectF() ;
    private final Path outlinePath = new Path() ;


    public SwRpsView(Context context) {
        super(context);
        init(context) ;
    }


    public SwRpsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context) ;
    }


    public SwRpsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context) ;
    }


    private void init(Context context)
    {
        SwApplication.initEditMode(this) ;
        bitmaps = new ArrayList<Bitmap>() ;
        // Starting with one icon gives onMeasure and onDraw a one-icon width before any setRps
        // call.
        bitmaps.add(iconFor(Aspect.FLAME)) ;
    }


    @Override
    public int getDrawnWidth()
    {
        log.error("should not be called") ;
        return 0 ;
    }

    @Override
    public int getDrawnHeight()
    {
        log.error("should not be called") ;
        return 0 ;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        iconSize = Math.round(SwAutoScaleView.computeMinScale(this)) ;
        compactIconWidth = Math.round(iconSize*0.60f) ;
        // An empty list still measures one icon wide. With an icon size of 40, two aspects give 80
        // by 40, while three aspects switch to the compact width of 24 and give 72 by 40.
        setMeasuredDimension(Math.max(bitmaps.size(), 1)*getIconWidth(), iconSize) ;
    }


    private int getIconWidth()
    {
        return (bitmaps.size() >= 3 ? compactIconWidth : iconSize) ;
    }


    public void setRps(ElementSet rps, ElementSet oppRps)
    {
        strongOutline = rps.isStrongerThan(oppRps);
        if (outlineEnabled) {
            // The strong flag is always recomputed, but the weak flag only while outlineEnabled is
            // set; otherwise it keeps its last value.
            weakOutline = rps.isWeakerThan(oppRps);
        }
        setRps(rps) ;
    }


    public void setRps(Aspect aspect, Aspect oppAspect)
    {
        strongOutline = aspect.beats(oppAspect) ;
        if (outlineEnabled) {
            weakOutline = aspect.isBeatenBy(oppAspect);
        }
        setRps(ElementSet.of(aspect)) ;
    }


    public void setRps(ElementSet rps)
    {
        this.rps = rps.copy() ;
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>() ;
        for (Aspect aspect : rps) {
            bitmaps.add(iconFor(aspect)) ;
        }
        setBitmaps(bitmaps) ;
    }


    public void showStrongOutline()
    {
        // The flag is set without any opponent, and the icon list is emptied, which leaves a
        // frame-only legend swatch.
        strongOutline = true;
        setBitmaps(new ArrayList<Bitmap>()) ;
    }

    public void showWeakOutline()
    {
        weakOutline = true;
        setBitmaps(new ArrayList<Bitmap>()) ;
    }


    private void setBitmaps(ArrayList<Bitmap> bitmaps)
    {
        this.bitmaps = bitmaps ;
        invalidate();
        // invalidate alone is not enough, because the measured width depends on the icon count;
        // requestLayout makes onMeasure run again.
        requestLayout();
    }

    public void setHighlighted(boolean b)
    {
        highlighted = b ;
        // Only the weak outline depends on highlighted, so views without it skip the redraw.
        if (weakOutline) {
            invalidate();
        }
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        if (isInEditMode()) {
            getContext().getAssets() ;
        }

        float w = getWidth() ;
        float h = getHeight() ;

        paint.reset() ;

        // outline strong/weak, if shown
        if (strongOutline || (weakOutline && highlighted)) {
            // Strong wins when both flags are set. The weak frame is twice as thick, which is 4
            // pixels with the default strokeWidth of 2.
            float sw = strongOutline ? strokeWidth : (strokeWidth*2) ;
            // The rectangle is inset by half the stroke, so the stroked edge stays inside the view
            // bounds.
            outlineRect.set(sw/2, sw/2, w-sw/2, h-sw/2) ;
            outlinePath.reset();
            outlinePath.addRoundRect(outlineRect, 5, 5, Path.Direction.CW) ;
            paint.setAntiAlias(true);
            paint.setStrokeWidth(sw);
            paint.setStyle(Paint.Style.STROKE) ;
            paint.setColor(strongOutline ? Color.YELLOW : Color.RED) ;
            canvas.drawPath(outlinePath, paint);
        }

        int iconWidth = getIconWidth() ;

        // scale to fit 80% of the requested width/height
        int dx = 0 ;
        // Each icon is shrunk to 80% and centered in its slot: a 40 by 40 slot gets the rectangle
        // from 4,4 to 36,36, and the next slot starts at dx 40.
        final float scale = 0.8f ;
        for (Bitmap bitmap : bitmaps){
            outlineRect.set(dx + iconWidth*0.5f*(1-scale), h*0.5f*(1.0f-scale),
                    dx + iconWidth*(1-0.5f*(1-scale)), h*(1-0.5f*(1-scale))) ;
            canvas.drawBitmap(bitmap, null, outlineRect, paint);
            dx += iconWidth ;
        }
    }

}
