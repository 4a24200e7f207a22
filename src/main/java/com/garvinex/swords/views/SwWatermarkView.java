/*
 * Draws one fixed string in translucent white, bold, slanted text, scaled to 60% of the view's
 * width with its baseline at 70% of the height and its left edge at 20% of the width. It starts
 * GONE, so it draws nothing until something makes it visible, and it always measures to the full
 * size offered by its parent.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.garvinex.swords.SwApplication;

public class SwWatermarkView extends View {

    public SwWatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SwWatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwWatermarkView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        SwApplication.initEditMode(this);

        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the measure mode, so wrap_content also fills the space
        // offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = getPaint();
        Rect bounds = measureText(paint);
        float boundsWidth = bounds.right - bounds.left;
        float desiredWidth = 0.6f * getWidth();
        // If the text measures 300 px wide at size 24 and the view is 1000 px wide, the target is
        // 600 px and the scale factor is 2.
        float scaleFactor = desiredWidth / boundsWidth;

        // Center the text horizontally, 70% of the way down.
        canvas.translate((1f - 0.6f) * getWidth() / 2, 0.7f * getHeight());
        // Scaling after the translate grows the text from the left end of its baseline, so the
        // left edge stays at 20% of the width.
        canvas.scale(scaleFactor, scaleFactor);
        canvas.drawText(TEXT, 0, 0, paint);
    }

    private static final String TEXT = "Examplesoft Confidential 004";

    private Rect measureText(Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(TEXT, 0, TEXT.length(), bounds);
        return bounds;
    }

    private Paint getPaint() {
        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        // Alpha is set after setColor because setColor also sets alpha and would override it; 96
        // of 255 is roughly 38% opacity.
        paint.setAlpha(96);
        paint.setTextSize(24);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSkewX(-0.25f);
        paint.setAntiAlias(false);
        return paint;
    }
}
