/*
 * Draws a freely scalable rectangular frame from nine bitmaps that share a file prefix: four
 * corners, four edges and an optional fill. The constructor loads every piece once and checks that
 * each corner and edge bitmap is a square with the left bitmap's width. drawFrame then stretches
 * each piece into its region of a w by h area. The corner size comes from borderSize(), which
 * depends on the screen rather than on the bitmaps' pixels, so the frame follows the screen size.
 */
package com.garvinex.swords.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garvinex.swords.SwApplication;

import unnamed.BitmapLoader;
import unnamed.ResourceSource;

/** like a NinePatch, but can be free-scaled */
class BorderFrame {
    private final Bitmap leftBitmap, rightBitmap, topBitmap, bottomBitmap;
    private final Bitmap leftTopBitmap, rightTopBitmap, leftBottomBitmap, rightBottomBitmap, fillBitmap;
    final ResourceSource fillFile;

    final int size; // pixel size of every edge and corner bitmap

    BorderFrame(final String prefix) {
        this.leftBitmap        = BitmapLoader.load(new ResourceSource(prefix+"left.png"));
        this.rightBitmap       = BitmapLoader.load(new ResourceSource(prefix+"right.png"));
        this.topBitmap         = BitmapLoader.load(new ResourceSource(prefix+"top.png"));
        this.bottomBitmap      = BitmapLoader.load(new ResourceSource(prefix+"bottom.png"));
        this.leftTopBitmap     = BitmapLoader.load(new ResourceSource(prefix+"left_top.png"));
        this.rightTopBitmap    = BitmapLoader.load(new ResourceSource(prefix+"right_top.png"));
        this.leftBottomBitmap  = BitmapLoader.load(new ResourceSource(prefix+"left_bottom.png"));
        this.rightBottomBitmap = BitmapLoader.load(new ResourceSource(prefix+"right_bottom.png"));
        this.fillFile = new ResourceSource(prefix+"fill.png");
        // The fill file is optional. When it is absent, fillBitmap stays null and drawFrame skips
        // the fill even when drawFill is true.
        this.fillBitmap = fillFile.exists() ? BitmapLoader.load(fillFile) : null;
        // The left bitmap's width is the reference that checkSizes compares the other seven
        // against. The fill is not passed to checkSizes, so it may have any dimensions.
        size = leftBitmap.getWidth();
        checkSizes(leftBitmap, rightBitmap, topBitmap, bottomBitmap, leftTopBitmap, rightTopBitmap,
                leftBottomBitmap, rightBottomBitmap);
    }

    /**
     * This must run after size is assigned, because each bitmap is compared against it for both
     * width and height.
     */
    private void checkSizes(final Bitmap ...bitmaps) {
        for(final Bitmap bitmap : bitmaps)
            SwButtonHelper.log.assertTrue(bitmap.getWidth() == size && bitmap.getHeight() == size, "wrong dimensions");

    }

    /**
     * Gives the border thickness in screen pixels from the screen's shorter side, independent of
     * the bitmaps' size. For a short side of 1080 it gives round(50.70) = 51.
     */
    final int borderSize() {
        return Math.round(0.04694836f*SwApplication.getScreenShortSide());
    }

    /**
     * Corners are drawn as border-by-border squares, edges stretch between them and the fill goes
     * inside. Each bitmap is scaled to its Rect because the source rect is null. The layout
     * assumes w and h are each at least twice the border.
     */
    void drawFrame(final Canvas canvas, final int w, final int h, final Paint paint, final boolean drawFill) {
        final int border = borderSize();
        // With w=300, h=200 and border=51, right is 249 and bottom is 149. The top edge then spans
        // x 51..249 and the left edge spans y 51..149.
        final int right = w - border;
        final int bottom = h - border;

        // One Rect is reused for all nine draws, and each set() fully replaces it before the next
        // draw.
        final Rect rect = new Rect();

        // 4 corner bitmaps

        rect.set(0, 0, border, border);
        canvas.drawBitmap(leftTopBitmap, null, rect, paint);

        rect.set(right, 0, w, border);
        canvas.drawBitmap(rightTopBitmap, null, rect, paint);

        rect.set(0, bottom, border, h);
        canvas.drawBitmap(leftBottomBitmap, null, rect, paint);

        rect.set(right, bottom, w, h);
        canvas.drawBitmap(rightBottomBitmap, null, rect, paint);

        // 4 edge bitmaps

        rect.set(border, 0, right, border);
        canvas.drawBitmap(topBitmap, null, rect, paint);

        rect.set(border, bottom, right, h);
        canvas.drawBitmap(bottomBitmap, null, rect, paint);

        rect.set(0, border, border, bottom);
        canvas.drawBitmap(leftBitmap, null, rect, paint);

        rect.set(right, border, w, bottom);
        canvas.drawBitmap(rightBitmap, null, rect, paint);

        // optional fill

        if(drawFill && fillBitmap != null) {
            rect.set(border, border, right, bottom);
            canvas.drawBitmap(fillBitmap, null, rect, paint);
        }
    }
}
