/*
 * Draws a decorative border from four asset images (left, top, right, bottom), stretched so the
 * combined image fills this view. The bitmaps load lazily on the first draw unless loadBitmaps is
 * called earlier. The left, top and right pieces sit side by side to give the composite width, and
 * the left piece's height gives the composite height. The canvas is then scaled by view width over
 * composite width and by view height over composite height.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.garvinex.swords.SwApplication;

import unnamed.Logger;
import unnamed.BitmapLoader;
import unnamed.ResourceSource;

public class SwFrame extends View {

	private static Logger log = new Logger(SwFrame.class);

	private static final ResourceSource overlayLeftImage = ResourceSource.fromAssets("ui/maps/overlay_left.png");
	private static final ResourceSource overlayRightImage = ResourceSource.fromAssets("ui/maps/overlay_right.png");
	private static final ResourceSource overlayTopImage = ResourceSource.fromAssets("ui/maps/overlay_top.png");
	private static final ResourceSource overlayBottomImage = ResourceSource.fromAssets("ui/maps/overlay_bottom.png");

	private Bitmap leftBitmap, topBitmap, rightBitmap, bottomBitmap;
	/**
	 * Set only after all four loads, so onDraw loads once and reuses the bitmaps afterwards.
	 */
	private boolean bitmapsLoaded = false;

	public SwFrame(Context context) {
		super(context);
		initView(context);
	}

	public SwFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SwFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		SwApplication.initEditMode(this);
	}

	public void loadBitmaps() {
		leftBitmap   = BitmapLoader.load(overlayLeftImage);
		topBitmap    = BitmapLoader.load(overlayTopImage);
		rightBitmap  = BitmapLoader.load(overlayRightImage);
		bottomBitmap = BitmapLoader.load(overlayBottomImage);
		bitmapsLoaded = true;
	}

	@Override
  protected void onDraw(Canvas canvas) {

		if (!bitmapsLoaded) {
			loadBitmaps();
		}

		// Despite the names, h holds the view width and v the view height.
		float h = getWidth(), v = getHeight();

		// Scale the composite images border to match this View.
		float border = leftBitmap.getHeight();
		// Example: left 100, top 600 and right 100 pixels wide give iw 800, so an 800x480 view
		// with a 240-pixel-high left piece scales by 1.0 horizontally and 2.0 vertically.
		float iw = leftBitmap.getWidth() + topBitmap.getWidth() + rightBitmap.getWidth();
		canvas.scale(h / iw, v / border);

		// Draw the border
		canvas.drawBitmap(leftBitmap,   0f, 0f, null);
		canvas.drawBitmap(topBitmap,   leftBitmap.getWidth(), 0f, null);
		// The bottom piece shares the top's x offset and is placed so its lower edge meets the
		// bottom of the unscaled composite.
		canvas.drawBitmap(bottomBitmap, leftBitmap.getWidth(), border - bottomBitmap.getHeight(), null);
		// The right piece's right edge meets the right edge of the composite.
		canvas.drawBitmap(rightBitmap,  iw - rightBitmap.getWidth(), 0f, null);
  }
}
