/*
 * Vertical energy gauge drawn from six bitmaps: top and bottom caps, an empty band above, and a
 * filled band below that rises with the level. updateState copies the actor's energy fraction and
 * flags and records when the level changed. onDraw then interpolates from the previous to the new
 * level over half a second, invalidating itself until done. The same view slides in or out at the
 * left edge through the host activity. animateCombatUi moves it only when the requested state
 * differs from the shown state, so its repeated calls from updateState and onDraw are harmless.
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
import com.garvinex.swords.views.autoscale.AutoScaleParams;

import unnamed.AnimationTimer;
import unnamed.BitmapLoader;
import unnamed.CombatActor;
import unnamed.SlideEdge;
import unnamed.HostActivity;
import unnamed.Logger;
import unnamed.ResourceSource;

public class SwEnergyMeter extends View {
	private static final Logger log = new Logger(SwEnergyMeter.class);

	/**
	 * Requested state; combatUiShown records the state the view was last slid to.
	 */
	private boolean combatUiVisible;
	private boolean combatUiShown;
	private HostActivity activity;
	private Bitmap bottomBitmap;
	private Bitmap topBitmap;
	private Bitmap emptyBitmap;
	private Bitmap filledBitmap;
	private Bitmap fullBitmap;
	private Bitmap powerBitmap;
	private float level;
	private float previousLevel;
	private boolean levelFlag;
	private boolean powerMode;
	private long animStartTime;
	/**
	 * Set by every constructor; onMeasure uses it outside edit mode.
	 */
	private AutoScaleParams autoScaler;

	
	public SwEnergyMeter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		autoScaler = new AutoScaleParams(context, attrs, 0, 0);
		initResources(context);
	}

	public SwEnergyMeter(Context context, AttributeSet attrs) {
		super(context, attrs);

		autoScaler = new AutoScaleParams(context, attrs, 0, 0);
		initResources(context);
	}

	public SwEnergyMeter(Context context) {
		super(context);
		
		autoScaler = new AutoScaleParams(context, null, 0, 0);
		initResources(context);
	}

	public void setShowHideCombatUI(boolean visible) {
		if (visible != combatUiVisible) {
			combatUiVisible = visible;
			animateCombatUi();
		}
	}

	private synchronized void animateCombatUi() {

		boolean visible = combatUiVisible;
		if (combatUiShown != visible) {
 			// combatUiShown is updated right after requesting the slide, so another call with the
 			// same request does nothing.
 			activity.slideView(this, SlideEdge.LEFT, visible, 700);
 			combatUiShown = visible;
		}
	}
	
	private void initResources(Context context) {
		// All six bitmaps load on construction from asset paths; the width checks below assume
		// each load succeeded.
		bottomBitmap = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/power_meter_bottom.png"));
		topBitmap = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/power_meter_top.png"));
		emptyBitmap = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/power_meter_empty.png"));
		filledBitmap = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/power_meter_filled.png"));
		fullBitmap = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/power_meter_full.png"));
		powerBitmap = BitmapLoader.load(new ResourceSource("assets:icons/thermometers/power_meter_power.png"));
		
		log.assertTrue(bottomBitmap.getWidth() == topBitmap.getWidth(), "bottom and top must have same width");
		log.assertTrue(emptyBitmap.getWidth() == filledBitmap.getWidth(), "empty and filled must have same width");
		log.assertTrue(bottomBitmap.getWidth() == emptyBitmap.getWidth(), "bottom and empty must have same width");
		log.assertTrue(filledBitmap.getWidth() == fullBitmap.getWidth(), "filled and full must have same width");
		// The cast below throws if the context is not a HostActivity, whatever the assertion does.
		log.assertTrue(context instanceof HostActivity, "init context must be SwActivity");
		activity = (HostActivity)context;
	}

	public void updateState(CombatActor actor) {
		// The old level is saved so that onDraw can interpolate from it. This is the last reported
		// level, not the value being drawn, so an update mid-animation restarts from that reported
		// value.
		previousLevel = level;
		level = actor.getEnergyFraction();
		levelFlag = actor.hasFullEnergy();
		powerMode = actor.isPowerAttacking();
		
		if (!levelFlag)
			animateCombatUi();
		
		// The animation restarts only on a real change; an unchanged level leaves any running
		// animation alone.
		if (previousLevel != level)
			animStartTime = AnimationTimer.getAnimTimeMillis();
		
		invalidate();
	}

	@Override protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		if (isInEditMode())
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else {
			// Outside edit mode the width comes from the autoscale params and the height from the
			// application's scale, ignoring the parent's height spec.
			setMeasuredDimension(autoScaler.checkMinPixels(widthMeasureSpec, heightMeasureSpec), Math.round(SwApplication.scaleToMax(0.30f, 0f)));
		}
	}

	@Override protected void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
			super.onDraw(canvas);
			
			int height = getHeight();
			int width = getWidth();
			float drawLevel = level;
			
			// animStartTime 0 means no animation is running, and drawLevel stays at the reported
			// level.
			if (animStartTime != 0) {
				final float kAnimDuration = 0.5f;

				long deltaMillis = AnimationTimer.getAnimTimeMillis() - animStartTime;
				float deltaTime = ((float)deltaMillis) * 0.001f;
				// Example: 250 ms after the start, deltaTime is 0.25 and the fraction 0.5. With
				// previousLevel 0.2 and level 0.6 this draws 0.4.
				float animateFraction = deltaTime / kAnimDuration;	// delta over total time gives distance (full progress in 0.5 seconds)
				if (animateFraction < 1.0f)
					invalidate();
				else {
					// At the end the fraction is clamped to 1 and the sentinel reset, so the final
					// frame draws exactly the reported level.
					animStartTime = 0;
					animateFraction = 1.0f;

					animateCombatUi();
				}
				drawLevel = previousLevel + (level - previousLevel) * animateFraction;
			}
			
			Paint paint = new Paint();
			
			// Both caps are stretched to the full view width but keep their bitmap height.
			Rect rc1 = new Rect(0, 0, width, topBitmap.getHeight());
			Rect rc2 = new Rect(0, height - bottomBitmap.getHeight(), width, height);
			canvas.drawBitmap(topBitmap, null, rc1, paint);
			canvas.drawBitmap(bottomBitmap, null, rc2, paint);
			
			// Example: a height of 200 with 20-pixel caps leaves 160. A drawLevel of 0.4 fills 64
			// and leaves 96 empty. Empty is drawn first below the top cap, so the meter fills from
			// the bottom.
			int meterHeight = height - (topBitmap.getHeight() + bottomBitmap.getHeight());
			int filledHeight = Math.round(drawLevel * meterHeight);
			int emptyHeight = meterHeight - filledHeight;
			// Full only when rounding covers every pixel; for example, 0.997 of 160 rounds to 160.
			boolean full = filledHeight == meterHeight;
			
			rc1 = new Rect(0, topBitmap.getHeight(), width, topBitmap.getHeight() + emptyHeight);
			rc2 = new Rect(0, rc1.bottom, width, rc1.bottom + filledHeight);
			
			canvas.drawBitmap(emptyBitmap, null, rc1, paint);
			// Power mode takes precedence over the full bitmap.
			canvas.drawBitmap(powerMode? powerBitmap : full ? fullBitmap : filledBitmap, null, rc2, paint);
		}
	}
}
