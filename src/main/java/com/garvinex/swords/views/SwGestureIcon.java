/*
 * Draws a gesture as a move icon. The gesture's path is centred and scaled to 80% of the largest
 * fit inside the view, with an optional triangular start marker. Its colour is the stroke colour
 * blended toward black by the inherited fade fraction, and it is half transparent when the icon is
 * not interactive. Interactivity follows from the cooldown count against the total, and
 * setCooldownCount starts the pie's fade-out only when the icon has just become interactive. The
 * static drawCooldown is shared with SwGestureControlView.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.AutoScaleParams;

import unnamed.FadeAnimator;
import unnamed.Gesture;
import unnamed.Logger;
import unnamed.StartMarker;
import unnamed.StringUtil;

@SuppressWarnings("javadoc")
public class SwGestureIcon extends SwMoveIcon {

  private static Logger log = new Logger(SwGestureIcon.class);

	private int cooldownCount, cooldownTotal;
	private Gesture gesture;
  private FadeAnimator cooldownFade = new FadeAnimator(0.5f);
  /**
   * Yellow normally, red after setNerfed(true).
   */
  private int strokeColor = 0xFFFFFF00;

	public SwGestureIcon(Context context) {
		super(context);
	}

	public SwGestureIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwGestureIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

  public void setNerfed(boolean nerfed) {
    strokeColor = nerfed ? 0xFFFF0000 : 0xFFFFFF00;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (gesture != null) {

      Paint p = new Paint();
      p.setAntiAlias(true);

      // Center the gesture in the middle of our View's bounds.
      canvas.save(Canvas.MATRIX_SAVE_FLAG);
      canvas.translate(getWidth() * 0.5f, getHeight() * 0.5f);

      // Blend the stroke colour toward black by the fade fraction.
      p.setColor(StringUtil.blendColors(strokeColor, 0xFF000000, fadeAnimator.getFraction()));

      // Get the path and its bounds, and scale the gesture to consume most of our View.
      Path path = gesture.getPath();
      RectF bounds = new RectF();
      path.computeBounds(bounds, true);
      // The fit leaves a 5-pixel margin and takes the smaller factor. Example: a 100x60 view with
      // 50x25 bounds gives sx 1.9 and sy 2.2, so s is 1.9 × 0.8 = 1.52.
      float sx = (getWidth  () - 5) / bounds.width();
      float sy = (getHeight () - 5) / bounds.height();
      float s = (sx < sy ? sx : sy) * 0.8f;
      canvas.scale(s, s);

      // Fade if we can't take action.
      if (!isInteractive()) {
        p.setAlpha(128);
      }
      p.setStyle(Paint.Style.STROKE);

			if (gesture.startMarker != null) {
				StartMarker marker = gesture.startMarker;

				// The marker is 30% of the view width on screen; dividing by s cancels the canvas
				// scale.
				final float v = getWidth()  * 0.3f / s;

				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				canvas.translate(marker.point.x, marker.point.y);

				Path markerPath = new Path();
				// The triangle has its apex at the marker point and its base v behind it, then the
				// canvas is turned by the marker's rotation.
				markerPath.lineTo(-v, -v * 0.8f);
				markerPath.lineTo(-v,  v * 0.8f);
				markerPath.close();
				canvas.rotate(marker.getRotation());

				p.setStyle(Paint.Style.FILL_AND_STROKE);
				p.setStrokeWidth(1f / s);
				canvas.drawPath(markerPath, p);

				canvas.restore();
			}

      p.setStyle(Paint.Style.STROKE);
      // Stroke widths are divided by s so they stay 1 and 3 pixels on screen after scaling.
      p.setStrokeWidth(3.0f / s);
      canvas.drawPath(path, p);

      canvas.restore();

      // Overlay the cooldown pie while fading or while not interactive.
      cooldownFade.update(this);
      // The pie is drawn after the restore, so it covers the whole unscaled view rectangle.
      if (cooldownFade.isRunning() || !isInteractive()) {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        drawCooldown(canvas, rect, cooldownFade, cooldownCount, cooldownTotal);
      }
    }
  }

	public static void drawCooldown (Canvas canvas, RectF rect, FadeAnimator fade, int cooldownCount, int cooldownTotal) {
		Paint p = new Paint();
		p.setColor(0xFFFFFFFF);
		p.setAlpha(fade.scaleToFraction(128));
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setStrokeWidth(0);
		// The fill starts at the top (-90 degrees). Example: count 1 of 4 sweeps (4 − 1) × 360 / 4
		// = 270 degrees; count 4 sweeps 0.
		canvas.drawArc(rect, -90, arcSweep(cooldownCount, cooldownTotal), true, p);

		// Full partition border
		p.setColor(0xFFB0B0B0);
		p.setAlpha(fade.getAlpha());
		p.setStyle(Paint.Style.STROKE);
		// Outlines one wedge per step, with sweeps of 90, 180, 270 and 360 degrees for a total of
		// 4, marking every partition.
		for (int i = cooldownTotal - 1; i >= 0; i--) {
			canvas.drawArc(rect, -90, arcSweep(i, cooldownTotal), true, p);
		}

		final float textHeightFraction = 0.8f;
		float height = rect.height() * textHeightFraction;
		float fontSize = AutoScaleParams.getFontAscentScale(SwApplication.getDefaultFont(), height);

		// Countdown text
		p.setColor(0xFFFFFFFF);
		p.setAlpha(fade.getAlpha());
		p.setTextSize (fontSize);
		p.setTextAlign(Paint.Align.CENTER);
		// The text shows the steps still remaining, total minus count.
		AutoScaleParams.drawCenteredText (canvas, p, Integer.toString(cooldownTotal - cooldownCount), rect.centerX(), rect.centerY());
	}

	private static int arcSweep(int i, int scale) {
		// A total of zero returns 0 instead of dividing by zero.
		return (scale == 0) ? 0 : (((scale - i) * 360) / scale);
	}

	@Override
	public boolean isInteractive() {
		// Interactive once the count reaches the total, or whenever there is no positive cooldown
		// total.
		return cooldownCount >= cooldownTotal || !hasCooldown();
	}

	@Override
	public boolean hasCooldown() {
		return cooldownTotal > 0;
	}

	public void setCooldownCount(int current, int total) {
		// The state is captured before the update so the fade-out starts only on the change to
		// interactive; any other update shows the pie fully.
		boolean capturedInteractive = isInteractive();
		cooldownCount = current;
		cooldownTotal = total;

		if (isInteractive() && !capturedInteractive) {
			cooldownFade.startFadeOut();
		} else {
			cooldownFade.setShown();
		}

		invalidate();
	}

	public void setGesture(Gesture gesture) {
		this.gesture = gesture;
		invalidate();
	}

	public Gesture getGesture() {
		return gesture;
	}

	@Override
  public String toString() {
		return gesture != null ? gesture.name : "(gesture not set)";
	}
}
