/*
 * Draws a vertical thermometer whose filled height and color follow a value given to setValue,
 * where 0 is empty, 1 is full and 1 is the default. onDraw stacks four bitmap pieces scaled to the
 * view, from bottom to top: a colored bulb, a colored mercury column, a clear tube and a top cap.
 * The color is red below 0.2, yellow below 0.8 and green otherwise. The bitmaps load once into
 * static fields shared by all instances; only the constructors taking attributes run init.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garvinex.swords.SwApplication;

import unnamed.BitmapLoader;
import unnamed.Logger;
import unnamed.ResourceSource;

public class SwThermBulbView extends View {

    private static Logger log = new Logger(SwThermBulbView.class);

    /**
     * Loaded once when the class initializes and shared by every instance.
     */
    private static final Bitmap topBitmap = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/bulb/therm_top_x64.png"));
    private static final Bitmap midClearBitmap = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/bulb/therm_mid_clear_x64.png"));
    private static final Bitmap midRedBitmap = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/bulb/therm_mid_red_x64.png"));
    private static final Bitmap midGreenBitmap = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/bulb/therm_mid_green_x64.png"));
    private static final Bitmap midYellowBitmap = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/bulb/therm_mid_yellow_x64.png"));
    private static final Bitmap botRedBitmap = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/bulb/therm_bot_red_x64.png"));
    private static final Bitmap botGreenBitmap = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/bulb/therm_bot_green_x64.png"));
    private static final Bitmap botYellowBitmap = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/bulb/therm_bot_yellow_x64.png"));

    public SwThermBulbView(Context context) {
        super(context);
    }

    public SwThermBulbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwThermBulbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        SwApplication.initEditMode(this);
    }

    private float value = 1f;

    /**
     * Value is stored unclamped; invalidate schedules a redraw with it.
     */
    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    private IndicatorColor colorFor(float value) {
        // Thresholds are exclusive: 0.19 is red, 0.2 and 0.79 are yellow, 0.8 is green.
        return (value < 0.2f) ? IndicatorColor.RED :
            (value < 0.8f) ? IndicatorColor.YELLOW :
            IndicatorColor.GREEN;
    }

    private Bitmap bottomBitmap(IndicatorColor color) {
        Bitmap result = null;
        switch (color) {
            case GREEN:
                result = botGreenBitmap;
                break;
            case RED:
                result = botRedBitmap;
                break;
            case YELLOW:
                result = botYellowBitmap;
                break;
        }
        return result;
    }

    private Bitmap midBitmap(IndicatorColor color) {
        Bitmap result = null;
        switch (color) {
            case GREEN:
                result = midGreenBitmap;
                break;
            case RED:
                result = midRedBitmap;
                break;
            case YELLOW:
                result = midYellowBitmap;
                break;
        }
        return result;
    }

    /**
     * Reused by every onDraw; each draw sets the rects again and resets the paint.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Paint paint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            // Draw nothing in the layout editor.
            return;
        }

        super.onDraw(canvas);

        final int height = getHeight();
        final int width = getWidth();

        // Hard-coded proportions of the thermometer bitmaps.
        final int mercuryHeight = Math.round(height * 0.25f);
        final int topMargin = Math.round(height * 0.06349207f);

        final int tubeHeight = height - mercuryHeight - topMargin;
        final int mercurySurfaceY = Math.round(tubeHeight * value);

        // Horizontal: center the tube, adding whitespace on the sides.
        final int tubeWidth = Math.round(height * 0.25396827f);
        // tubeWidth feeds only this margin: a 630 px tall view gives round(159.99999) = 160 px, so
        // a 200 px wide view has 20 px on each side. A view narrower than the tube gets margin 0,
        // and the pieces stretch across the full width.
        final int tubeSideWhitespace = Math.max(((width - tubeWidth) / 2), 0);

        IndicatorColor color = colorFor(value);
        paint.reset();
        paint.setStyle(Paint.Style.FILL);

        // Draw bottom mercury bulb.
        Bitmap bottom = bottomBitmap(color);
        srcRect.set(0, 0, bottom.getWidth(), bottom.getHeight());
        // The bulb spans from the tube bottom at y 472 down to the view bottom at y 630 in the 630
        // px example.
        dstRect.set(tubeSideWhitespace, topMargin + tubeHeight, width - tubeSideWhitespace, height);
        canvas.drawBitmap(bottom, srcRect, dstRect, paint);

        // Draw mercury column.
        Bitmap mid = midBitmap(color);
        srcRect.set(0, 0, mid.getWidth(), mid.getHeight());
        // Column runs upward from the tube bottom by mercurySurfaceY, from y 256 to 472 in the 630
        // px example at value 0.5.
        dstRect.set(tubeSideWhitespace, topMargin + tubeHeight - mercurySurfaceY,
                width - tubeSideWhitespace, topMargin + tubeHeight);
        canvas.drawBitmap(mid, srcRect, dstRect, paint);

        // Draw clear tube with empty space above mercury surface.
        srcRect.set(0, 0, midClearBitmap.getWidth(), midClearBitmap.getHeight());
        // Clear glass fills from the top margin down to the mercury surface, y 40 to 256 in the
        // example, so the four pieces tile the height without overlapping.
        dstRect.set(tubeSideWhitespace, topMargin, width - tubeSideWhitespace, topMargin + tubeHeight - mercurySurfaceY);
        canvas.drawBitmap(midClearBitmap, srcRect, dstRect, paint);

        // Draw top.
        srcRect.set(0, 0, topBitmap.getWidth(), topBitmap.getHeight());
        dstRect.set(tubeSideWhitespace, 0, width - tubeSideWhitespace, topMargin);
        canvas.drawBitmap(topBitmap, srcRect, dstRect, paint);
    }
}
