/*
 * Serves as the combat input surface. While gestures are set, onTouch turns one finger's motion
 * into a Stroke and a matching Path, which onDraw paints in yellow. When the finger lifts with
 * attack recognition on and a long enough stroke, every gesture is scored and the best one is
 * passed to the handler only if it clearly beats the runner-up and passes the filter; otherwise a
 * red "?" fades out. A second finger in block mode discards the stroke and notifies the handler.
 * onDraw also overlays fading messages for waiting a turn, shield cooldown and gesture cooldown,
 * driven by the mode, flags and fades set from outside.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import java.util.ArrayList;

import unnamed.AnimationTimer;
import unnamed.AttackType;
import unnamed.BaseWeapon;
import unnamed.FadeAnimator;
import unnamed.Gesture;
import unnamed.Logger;
import unnamed.Stroke;
import unnamed.StringUtil;
import unnamed.TimedPoint;

/**
 * The combat control canvas for user input: records drawn strokes and matches them against the known gestures.
 */

public class SwGestureControlView extends View implements View.OnTouchListener {

	private static final Logger log = new Logger(SwGestureControlView.class);

	// view animators
	private FadeAnimator turnWaitFade = new FadeAnimator(0.7f, 0.3f);
	private FadeAnimator cooldownFade = new FadeAnimator(0.7f, 0.3f);
	private FadeAnimator noMatchFade = new FadeAnimator (0.7f, 0.3f);
	private FadeAnimator gestureCooldownFade = new FadeAnimator (0.7f, 0.3f);
	
	/**
	 * drawnStroke and strokePath are created together in addPoint and cleared together in
	 * clearStroke; null means no stroke is in progress.
	 */
	private Stroke drawnStroke;
	private Path strokePath;
	private Paint paint;
  private SwBlockIcon blockIcon;

	private AttackBlockMode recognitionMode;
	/**
	 * Set by a second finger in block mode; it suppresses move and up handling until the next
	 * ACTION_UP clears it.
	 */
	private boolean gestureCancelled;
	private ArrayList<Gesture> gestures;
	/**
	 * When null, any best-scoring gesture is accepted.
	 */
	private Gesture filterGesture;
	private boolean blockActive;
	/**
	 * Computed lazily on the first draw and then reused.
	 */
	private RectF iconBounds;
  private boolean gestureHeld;
	private int cooldownCount, cooldownTotal;
	private GestureHandler gestureHandler;

	public SwGestureControlView(Context context) {
		super(context);
		initView();
	}

	public SwGestureControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SwGestureControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		paint = new Paint();
		SwApplication.initEditMode(this);
		// Recognition starts DISABLED until setEnableRecognition is called.
		reset();
	}

	public void reset() {
		recognitionMode  = AttackBlockMode.DISABLED;
		gestureCancelled = false;
		blockActive      = false;
		gestureHeld      = false;
		clearStroke();
	}

  /**
   * If set non-null, restricts gesture checking to this specific target.
   */
  public void setGestureFilter(Gesture gesture) {
    filterGesture = gesture;
  }

	public void setBlockIcon(SwBlockIcon blockIcon) {
		this.blockIcon = blockIcon;
	}

  public void setGestureHeld(boolean held) {
    gestureHeld = held;
    // Re-applies the current mode only to hide the turn-wait message.
    setEnableRecognition(recognitionMode);
  }

	public void setCooldownActive(boolean active) {
		if (blockActive != active) {
			blockActive = active;
			invalidate();
		}
	}

	public void setGestureHandler(GestureHandler handler) {
		gestureHandler = handler;
	}

	public void setEnableRecognition(AttackBlockMode mode) {
		recognitionMode = mode;
		// Any mode change hides the "wait your turn" message.
		endTurnFade();
	}

	private void beginTurnFade() {
		turnWaitFade.startFadeOut();
		invalidate();
	}

	private void endTurnFade() {
		turnWaitFade.setHidden();
		postInvalidate(); // TODO: Why is this postInvalidate()? Onthread...?
	}

	@Override
  protected void onDraw(Canvas canvas)
  {
  	final float iconEdge = 0.5f;

		if (iconBounds == null) {
			// The icon box is a square centred on the screen's midpoint, using the long side as
			// width and the short side as height, not this view's size.
			float x0 = SwApplication.scaleToMin(iconEdge, 2.0f) * 0.5f;
			float x1 = SwApplication.getScreenLongSide() * 0.5f;
			float y0 = SwApplication.scaleToMin(iconEdge, 2.0f) * 0.5f;
			float y1 = SwApplication.getScreenShortSide() * 0.5f;
			iconBounds = new RectF(x1 - x0, y1 - y0, x1 + x0, y1 + y0);
		}

		paint.reset();
		// The stroke is not drawn while AnimationTimer is capturing, and it is dimmed to alpha 64
		// when attacks are off.
		if (strokePath != null && !AnimationTimer.isCapturing()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(10);
			paint.setColor(Color.YELLOW);
			if (!recognitionMode.isAttackEnabled()) {
				paint.setAlpha(64);
			}
			canvas.drawPath(strokePath, paint);
		} // TODO:  animate drawing strokePath over drawnStroke

		// Each fade is updated before its isRunning check so the check sees the current frame.
		turnWaitFade.update(this);
		if (turnWaitFade.isRunning()) {
			drawMessage(canvas, R.string.wait_your_turn, turnWaitFade);
		}
		
		if (blockActive) {
			blockIcon.drawShield(canvas, iconBounds, 0.5f, false);
		}

		cooldownFade.update (this);
		if (cooldownFade.isRunning()) {
			blockIcon.drawShield(canvas, iconBounds, cooldownFade.getFraction(), true);
			drawMessage(canvas, R.string.wait_for_cooldown, cooldownFade);
		}

		gestureCooldownFade.update (this);
		if (gestureCooldownFade.isRunning()) {
			SwGestureIcon.drawCooldown(canvas, iconBounds, gestureCooldownFade, cooldownCount, cooldownTotal);
			drawMessage(canvas, R.string.wait_for_cooldown, gestureCooldownFade);
		}
		
		noMatchFade.update(this);
		if (noMatchFade.isRunning()) {
			float height = SwApplication.scaleToMin(0.5f, 2.0f);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(height);
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(0xFFFF0000);
			paint.setAlpha(noMatchFade.getAlpha());
			float ascent = - paint.ascent();
			// The "?" baseline sits one ascent below 40% of the space left under the text height.
			canvas.drawText("?", getWidth() * 0.5f, ascent + ((getHeight() - height) * 0.4f), paint);
		}

  }

	// text message rendering
	private void drawMessage(Canvas canvas, int resid, FadeAnimator faditor) {
		drawMessage (canvas, StringUtil.getString(resid), faditor); 
	}
	private void drawMessage(Canvas canvas, String msg, FadeAnimator faditor) {
		float s = SwApplication.scaleToMax(0.1f, 0.3f);
		paint.setTypeface(SwApplication.getAniriBoldFont());
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(s);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xFFFF0000);
		int a = faditor.getAlpha();
		// The shadow is white with the fade alpha in its top byte; for example, a = 128 gives
		// 0x80FFFFFF.
		paint.setShadowLayer(5, 0, 0, a << 24 | 0x00FFFFFF);
		paint.setAlpha(a);
		float ascent = - paint.ascent();
		// Messages are centred horizontally, one ascent below 10% of the screen's short side.
		canvas.drawText(msg, getWidth() * 0.5f, ascent + (SwApplication.getScreenShortSide() * 0.1f), paint);
		paint.clearShadowLayer();
	}

	public void setWeapon(BaseWeapon weapon, AttackType type) {
		cooldownCount = weapon.getCooldownCount(type);
		cooldownTotal = weapon.getCooldownMax(type);
		// Starting the gesture cooldown hides the shield cooldown; showCooldownWait does the
		// reverse, so starting one of these two fades always hides the other.
		gestureCooldownFade.startFadeOut();
		cooldownFade.setHidden();
	}

	public void showCooldownWait() {
		cooldownFade.startFadeOut();
		gestureCooldownFade.setHidden();
	}

  public void setGestures(ArrayList<Gesture> list) {
    gestures = list;
  }

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		boolean b = false;

		// The turn-wait message can fire on any touch while a gesture is held and recognition is
		// disabled, even before gestures are set.
		if (gestureHeld && recognitionMode == AttackBlockMode.DISABLED && !gestureCancelled) {
			beginTurnFade();
		}
		if (gestures == null) {
			// Returns false before gestures are set, leaving the event unconsumed; every other
			// path returns true.
			return b;
		}

		// Masking removes the pointer index so ACTION_POINTER_DOWN matches for any extra finger.
		final int action = (e.getAction() & MotionEvent.ACTION_MASK);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (drawnStroke != null) {
					log.warn ("ACTION_DOWN with non-null drawnStroke");
				}
				// A new first finger always discards any leftover stroke before it starts
				// recording.
				clearStroke();
				addMotionPoints (e);
				break;

			case MotionEvent.ACTION_MOVE:
				if (drawnStroke != null && !gestureCancelled) {
					addMotionPoints(e);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (!gestureCancelled && drawnStroke != null) {
					addMotionPoints(e);

					// Stroke length divided by screen density must exceed 0.5 to be scored; for
					// example, 200 at density 2.0 gives 100.
					float threshold = drawnStroke.getLength() / SwApplication.getScreenDensity();
					
					if (recognitionMode.isAttackEnabled() && 0.5f < threshold) {
						long startTime = SystemClock.uptimeMillis();
						Gesture bestGesture = null;
						float bestScore = Float.NEGATIVE_INFINITY, nextBestScore = bestScore;
						for (Gesture gesture : gestures) {
							float thisScore = gesture.score(drawnStroke);
							// Keeps the top two scores in one pass. Example: scores 3, 5, 2 end
							// with best 5 and next 3.
							if (thisScore > bestScore) {
								nextBestScore = bestScore;
								bestScore = thisScore;
								bestGesture = gesture;
							} else if (thisScore > nextBestScore) {
								nextBestScore = thisScore;
							}
						}
						long elapsed = SystemClock.uptimeMillis() - startTime;
						if (bestGesture != null) { // may be null if not initialized or if score failed
              log.assertTrue(gestures.size() > 1, "best/next best ratio invalid with only a single gesture");
							// With a single gesture, nextBestScore stays negative infinity, so the
							// ratio cannot exceed 1.5 and no match is reported.
							float ratio = bestScore / nextBestScore;
							// Acceptance needs a best score above 1.0 that is more than 1.5 times
							// the runner-up. Example: 3 against 1.5 (ratio 2) passes, while 3
							// against 2.5 (ratio 1.2) fails; a negative runner-up gives a negative
							// ratio, which also fails.
							if (1.0f < bestScore && 1.5f < ratio && (filterGesture == null || filterGesture == bestGesture)) {
								if (gestureHandler != null) {
									gestureHandler.onBoardReady(bestGesture);
								}
							} else {
								noMatchFade.startFadeOut();
								log.debug("No match; closest: " + bestGesture.name + " " + bestScore + " in " + elapsed + " ms, next " + nextBestScore, " ratio ", ratio);
							}
						}
					}
				} // gesture cancelled
				// Runs on every finger-up, including cancelled gestures, so the next stroke starts
				// clean.
				clearStroke();
				gestureCancelled = false;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// In block mode, a shield on cooldown only shows the wait message; otherwise the
				// first extra finger cancels the gesture and notifies the handler once. The stroke
				// is discarded in every case.
				if (recognitionMode.isBlockEnabled()) {
					if (!blockIcon.isInteractive()) {
						showCooldownWait();
					} else if (!gestureCancelled) {
						gestureCancelled = true;
						gestureHandler.onRankingsCleared();
					}
				}
				clearStroke();
				break;
		}
		return true;
	}

	private void addMotionPoints(MotionEvent e) {
		// Samples batched into the event are added oldest first, before the current position.
		for (int i = 0; i < e.getHistorySize(); i++) {
			addPoint(e.getHistoricalX(i), e.getHistoricalY(i), e.getHistoricalEventTime(i));
		}
		addPoint(e.getX(), e.getY(), e.getEventTime());
	}

  public void addPoint(final float x, final float y, final long time)
  {
		TimedPoint p = new TimedPoint(x, y, time);
		if (drawnStroke == null) {
			drawnStroke = new Stroke("user input");
			strokePath = new Path();
			strokePath.moveTo(x, y);
			drawnStroke.addPoint(p);
		} else {
			// The path grows only when the Stroke accepts the point, keeping the drawn line and
			// the scored points in step.
			if (drawnStroke.addPoint(p)) {
				strokePath.lineTo(x, y);
			}
		}
		invalidate();
	}
	
	public void clearStroke () {
		drawnStroke = null;
		strokePath = null;
		invalidate ();
	}
}
