/*
 * Draws a window frame: a background or a supplied content drawable fills the bounds, then up to
 * four corner images and any of four edge strips are drawn over it, sized from the screen's short
 * side. The bitmaps are loaded once into static fields and shared by every instance. The
 * constructor flags choose whether corners are drawn, which edges appear and whether the top-right
 * corner uses the close image. getCornerSize and getEdgeSize return the same sizes that draw uses.
 */
package com.garvinex.swords.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.garvinex.swords.SwApplication;

import unnamed.BitmapLoader;
import unnamed.Logger;
import unnamed.ResourceSource;

/**
 * Window or form frame.
 */
public class WindowFrameDrawable extends Drawable {

    private static Logger log = new Logger(WindowFrameDrawable.class);
    /**
     * Static, so every frame shares one copy; loadBitmaps fills them on first use.
     */
    private static Bitmap cornerBitmap = null;
    private static Bitmap closeCornerBitmap = null;
    private static Bitmap backgroundBitmap = null;
    private static Bitmap leftEdgeBitmap = null;
    private static Bitmap rightEdgeBitmap = null;
    private static Bitmap bottomEdgeBitmap = null;
    private static Bitmap topEdgeBitmap = null;
    private static boolean bitmapsLoaded = false;

    /**
     * Loads only on the first call; computeCornerSize, computeEdgeSize and draw call it before
     * reading any bitmap, so none of them sees a null bitmap.
     */
    private static void loadBitmaps() {
        if (!bitmapsLoaded) {
            // The 256-sized background and edge images are chosen when even the shorter screen
            // side exceeds 800, for example on a 1080 by 1920 screen; the corners are the same
            // either way.
            final boolean largeAssets = (Math.min(SwApplication.getScreenLongSide(), SwApplication.getScreenShortSide()) > 800);
            cornerBitmap = BitmapLoader.load(new ResourceSource(ASSET_FILE_PREFIX + "corner_64x64.png"));
            closeCornerBitmap = BitmapLoader.load(new ResourceSource(ASSET_FILE_PREFIX + "cornerCloseX_64x64.png"));
            backgroundBitmap = BitmapLoader.load(new ResourceSource(ASSET_FILE_PREFIX + (largeAssets ? "background_256x256.jpg" : "background_128x128.jpg")));
            leftEdgeBitmap = BitmapLoader.load(new ResourceSource(ASSET_FILE_PREFIX + (largeAssets ? "left_12x256.png" : "left_12x128.png")));
            rightEdgeBitmap = BitmapLoader.load(new ResourceSource(ASSET_FILE_PREFIX + (largeAssets ? "right_12x256.png" : "right_12x128.png")));
            bottomEdgeBitmap = BitmapLoader.load(new ResourceSource(ASSET_FILE_PREFIX + (largeAssets ? "bottom_256x12.png" : "bottom_128x12.png")));
            topEdgeBitmap = BitmapLoader.load(new ResourceSource(ASSET_FILE_PREFIX + (largeAssets ? "top_256x12.png" : "top_128x12.png")));

            // Set only after all seven loads, so the guard skips loading only once every bitmap is
            // assigned.
            bitmapsLoaded = true;
        }
    }
    private static final String ASSET_FILE_PREFIX = "assets:ui/window/";
    private final boolean hasCorners;
    /** Bit flags for the edges to draw: 1 left, 2 right, 4 top, 8 bottom. */
    private final int edgeMask;
    /**
     * When true, the top-right corner is drawn with the close image instead of the plain corner.
     */
    private final boolean closeButton;
    private Drawable content = null;
    /**
     * Reused for every rectangle in draw, so drawing allocates nothing.
     */
    private final Rect tmpRect = new Rect();

    public WindowFrameDrawable(boolean hasCorners, int edgeMask, boolean closeButton) {
        this.hasCorners = hasCorners;
        this.edgeMask = edgeMask;
        this.closeButton = closeButton;
    }

    public void setContent(Drawable content) {
        this.content = content;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public void setAlpha(int alpha) {
        log.error("TODO setAlpha");
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
    /**
     * Width/height of the corner image, in device pixels.
     */
    private int computeCornerSize() {
        loadBitmaps();
        // Corners are 5% of the short screen side, e.g. 1080 gives 54, whatever the drawable's
        // bounds.
        final int cornerSize = Math.round(0.05f * SwApplication.getScreenShortSide());
        return cornerSize;
    }

    /**
     * Scales the edge thickness by the same factor as the corner: corner size over corner bitmap
     * height, times edge bitmap width. With a 64-high corner and a 12-wide edge, 54 gives 54/64*12
     * = 10.125, which rounds to 10.
     */
    private int computeEdgeSize(int cornerSize) {
        loadBitmaps();
        // Edge bitmaps are proportioned in relation to corners
        final int edgeSize = Math.round((float) cornerSize / cornerBitmap.getHeight()
                                        * leftEdgeBitmap.getWidth());
        return edgeSize;
    }

    public int getCornerSize() {
        return computeCornerSize();
    }

    public int getEdgeSize() {
        return computeEdgeSize(computeCornerSize());
    }

    @Override
    public void draw(Canvas canvas) {
        loadBitmaps();

        Rect bounds = getBounds();
        final int width = bounds.width();
        final int height = bounds.height();
        // Not final because it is zeroed below when there are no corners.
        int cornerSize = computeCornerSize();
        final int edgeSize = computeEdgeSize(cornerSize);
        if (content != null) {
            // Drawing uses coordinates from 0,0 with the size of the bounds, so the content or
            // background covers exactly that area.
            content.setBounds(0, 0, width, height);
            content.draw(canvas);
        } else {
            tmpRect.set(0, 0, width, height);
            // A null source rect stretches the whole background bitmap over the area.
            canvas.drawBitmap(backgroundBitmap, null, tmpRect, null);
        }

        if (hasCorners) {
            // Draw the corners first, then edges, so the edges stay on top.
            tmpRect.set(0, 0, cornerSize, cornerSize);
            canvas.drawBitmap(cornerBitmap, null, tmpRect, null);

            tmpRect.set(width - cornerSize, 0, width, cornerSize);
            // Only the top-right corner changes with closeButton.
            canvas.drawBitmap(closeButton ? closeCornerBitmap : cornerBitmap, null, tmpRect, null);

            tmpRect.set(0, height - cornerSize, cornerSize, height);
            canvas.drawBitmap(cornerBitmap, null, tmpRect, null);

            tmpRect.set(width - cornerSize, height - cornerSize, width, height);
            canvas.drawBitmap(cornerBitmap, null, tmpRect, null);
        } else {
            // Without corners the edges run the full length
            cornerSize = 0;
        }

        // Each strip is edgeSize thick and spans only the gap between the corners, e.g. from 54 to
        // height - 54 for the side strips.
        if ((edgeMask & 1) != 0) {
            tmpRect.set(0, cornerSize, edgeSize, height - cornerSize);
            canvas.drawBitmap(leftEdgeBitmap, null, tmpRect, null);
        }
        if ((edgeMask & 2) != 0) {
            tmpRect.set(width - edgeSize, cornerSize, width, height - cornerSize);
            canvas.drawBitmap(rightEdgeBitmap, null, tmpRect, null);
        }
        if ((edgeMask & 4) != 0) {
            tmpRect.set(cornerSize, 0, width - cornerSize, edgeSize);
            canvas.drawBitmap(topEdgeBitmap, null, tmpRect, null);
        }
        if ((edgeMask & 8) != 0) {
            tmpRect.set(cornerSize, height - edgeSize, width - cornerSize, height);
            canvas.drawBitmap(bottomEdgeBitmap, null, tmpRect, null);
        }
    }
}
