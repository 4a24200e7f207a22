/*
 * Paints the backdrop behind an SwDialogView from four of its fields: borderRatio sizes a centered
 * inner rectangle, borderFlag turns on the shading pass, highlightBounds chooses between plain
 * dimming and dimming with an oval hole, and showBorder adds a drop shadow and a light outline
 * around the inner rectangle. Every draw builds its paths and paint from scratch, so changes to
 * those fields show on the next invalidate.
 */
package com.garvinex.swords.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

class DialogBackgroundDrawable extends Drawable {

    final SwDialogView dialog;

    DialogBackgroundDrawable(SwDialogView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void setAlpha(int alpha) {
        // no support
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // no support
    }

    @Override
    public int getOpacity() {
        // Translucent because the dimming passes paint black at partial alpha over whatever lies
        // beneath.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Grows rect by delta on every side into results, so the rectangle gets 2 * delta wider and
     * taller.
     */
    private void inflateRect(RectF rect, RectF results, float delta) {
        results.left = rect.left - delta;
        results.top = rect.top - delta;
        results.right = rect.right + delta;
        results.bottom = rect.bottom + delta;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        // Half the unused fraction goes on each side; with borderRatio 0.8 the gap is 0.1, so
        // 1000x500 bounds give an inner rectangle of (100, 50, 900, 450).
        float ratioGap = (1f - dialog.borderRatio) * 0.5f;

        RectF gapBounds = new RectF(
                bounds.width() * ratioGap,
                bounds.height() * ratioGap,
                bounds.width() * (1f - ratioGap),
                bounds.height() * (1f - ratioGap));

        Path gapPath = new Path();
        gapPath.addRect(gapBounds, Path.Direction.CW);

        Paint paint = new Paint();
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.FILL);
        // Stroke width matters only for the later STROKE passes; the yellow hint outline keeps
        // this 5 px width.
        paint.setStrokeWidth(5);

        Path clipPath = new Path();
        clipPath.addRect(bounds, Path.Direction.CW);
        if (dialog.borderFlag) {
            if (dialog.highlightBounds == null) {
                if (dialog.showBorder) {
                    float effectWidth = gapBounds.width() * 0.05f;
                    // Shadow offset is 5% of the inner width; for an 800 px wide inner rectangle
                    // the shadow is shifted 40 px right and down with a 12 px blur.
                    paint.setShadowLayer(0.3f * effectWidth, effectWidth, effectWidth, 0xFF000000);
                    // Rounds 255 * 0.64 to 163.
                    paint.setAlpha(Math.round(0xFF * 0.64f));  // 64%
                    canvas.drawPath(gapPath, paint);
                    paint.clearShadowLayer();
                } else {
                    paint.setAlpha(0xB0);
                    canvas.drawPath(clipPath, paint);
                }
            } else {
                Path cutOutPath = new Path();
                RectF cutOutBounds = new RectF();
                inflateRect(dialog.highlightBounds, cutOutBounds, 20);
                // The oval is wound counter-clockwise against the clockwise outer rectangle, so
                // under the path's default winding fill the two cancel and the highlighted oval is
                // left unshaded.
                cutOutPath.addOval(cutOutBounds, Path.Direction.CCW);
                clipPath.addPath(cutOutPath);
                paint.setAlpha(0xB0);
                canvas.drawPath(clipPath, paint);
                // Also show cut out bounds to provide hint.
                paint.setColor(0xFFFFFF00);  // Yellow
                paint.setStyle(Paint.Style.STROKE);
                paint.setAlpha(0xFF);
                canvas.drawPath(cutOutPath, paint);
            }
        }

        if (dialog.showBorder) {
            // Border thickness is 2.5% of the inner width, e.g. 20 px for an 800 px wide inner
            // rectangle.
            float borderWidth = gapBounds.width() * 0.025f;
            paint.setAlpha(0xFF);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(0xFFF8DA9E);  // Includes opaque alpha.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(gapPath, paint);
        }
    }
}
