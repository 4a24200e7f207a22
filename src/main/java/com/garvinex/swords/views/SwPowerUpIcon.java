/*
 * An auto-scaling view that draws one of two star bitmaps from the assets folder at its top-left
 * corner, picked by a single flag that setUnused sets. Every constructor loads both bitmaps, and
 * the reported drawn size always comes from the star bitmap.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.garvinex.swords.views.autoscale.SwAutoScaleView;

import unnamed.BitmapLoader;
import unnamed.ResourceSource;

public class SwPowerUpIcon extends SwAutoScaleView
{
    private final static ResourceSource starIcon = new ResourceSource("assets:icons/powerup/star_power_up.png");
    private final static ResourceSource ghostedStarIcon = new ResourceSource("assets:icons/powerup/star_power_up_ghosted.png");
    
    private Bitmap starBitmap;
    private Bitmap ghostedBitmap;
    /**
     * When true, the ghosted star is drawn; it starts true, so the ghosted image shows until
     * setUnused(true) is called.
     */
    private boolean used = true;

    public SwPowerUpIcon(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        loadBitmaps();
    }

    public SwPowerUpIcon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadBitmaps();
    }

    public SwPowerUpIcon(Context context)
    {
        super(context);
        loadBitmaps();
    }
    
    private void loadBitmaps()
    {
        starBitmap = BitmapLoader.load(starIcon);
        ghostedBitmap = BitmapLoader.load(ghostedStarIcon);
    }
    
    public void setUnused(boolean unused)
    {
        used = !unused;
        invalidate();
    }
    
    @Override
    public int getDrawnWidth()
    {
        return starBitmap.getWidth();
    }

    @Override
    public int getDrawnHeight()
    {
        return starBitmap.getHeight();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // Drawing at (0,0) with no paint places the bitmap unscaled at the view's top-left corner.
        canvas.drawBitmap(used ? ghostedBitmap : starBitmap, 0f, 0f, null);
    }

}
