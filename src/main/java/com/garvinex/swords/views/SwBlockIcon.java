/*
 * Draws a shield bitmap, the fancy one when ultra and the normal one otherwise, and overlays a
 * pie-shaped cooldown indicator whose sweep shrinks as time passes. startCooldown arms a cooldown
 * at a world time, setTime turns later times into the remaining fraction, and perfectBlock or
 * clearCooldown end it early. A cooldownStart of -1 means no cooldown is being timed, and
 * isInteractive is true only while the remaining fraction is zero.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import unnamed.BitmapLoader;
import unnamed.Logger;
import unnamed.ResourceSource;

// Block, but drawn with an icon and possibly cooldown display on top.
public class SwBlockIcon extends SwMoveIcon {
  private static Logger log = new Logger(SwBlockIcon.class);
  /**
   * cooldownProgress is the remaining fraction, 1 when a cooldown starts and 0 when none shows;
   * cooldownStart is -1 while none is being timed.
   */
  private float cooldownStart, cooldownProgress, cooldownDuration;
  private boolean perfect;
  private static final ResourceSource normalKey = ResourceSource.fromAssets("icons/shield.png");
  private static final ResourceSource fancyKey =
      ResourceSource.fromAssets("icons/shield_fancy_purple.png");
  private Bitmap normalBitmap, fancyBitmap;
  private boolean ultra;
  private RectF bounds2;

  public SwBlockIcon(Context context) {
    super(context);
  }

  public SwBlockIcon(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SwBlockIcon(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private RectF arcBounds; // preallocate for draw.
  private Paint paint = new Paint(); // preallocate for draw

  @Override
  protected void onInit() {
    normalBitmap = BitmapLoader.load(normalKey);
    fancyBitmap = BitmapLoader.load(fancyKey);
    // drawShield scales by height and sizes the cooldown circle from the larger side, so both
    // bitmaps must be at least as tall as they are wide.
    log.verify(
        normalBitmap.getHeight() >= normalBitmap.getWidth()
            && fancyBitmap.getHeight() >= fancyBitmap.getWidth(),
        "expected portrait aspect ratio");
    arcBounds = new RectF();
    active = false;
  }

  public void reset() {
    cooldownStart = -1;
    cooldownProgress = 0f;
    perfect = false;
    ultra = false;
    invalidate();
  }

  public void setUltraBlock(boolean ultra) {
    this.ultra = ultra;
    postInvalidate();
  }

  public void startCooldown(float tWorld, float duration) {
    // Any earlier cooldown must be finished or cancelled first, and the duration must stay below
    // 10 in the same units as tWorld.
    log.assertTrue(cooldownStart == -1, "startCooldown() already in cooldown ", cooldownStart);
    log.assertTrue(duration < 10, "startCooldown duration ", duration);
    cooldownDuration = duration;
    cooldownProgress = 1.0f;
    cooldownStart = tWorld;
    invalidate();
  }

  @Override
  public void setHighlight(boolean highlighted) {
    perfect = false;
    super.setHighlight(highlighted);
  }

  public void perfectBlock(float tWorld) {
    if (cooldownStart != -1) {
      log.warn(
          "perfectBlock when already in cooldown, cooldownTStart ",
          cooldownStart,
          ", tW ",
          tWorld);
    }
    cooldownProgress = 0;
    cooldownStart = -1;
    perfect = true;
    // Calls the superclass directly because this class's setHighlight override would clear perfect
    // again; with perfect set, the highlight color becomes cyan.
    super.setHighlight(false);
    invalidate();
  }

  public void clearCooldown() {
    cooldownProgress = 0;
    cooldownStart = -1;
    invalidate();
  }

  @Override
  protected int getHighlightColor() {
    return perfect ? Color.CYAN : super.getHighlightColor();
  }

  @Override
  public boolean isInteractive() {
    return cooldownProgress == 0;
  }

  @Override
  public boolean hasCooldown() {
    return true;
  }

  public void setTime(float time) {
    if (cooldownStart != -1) {
      // Elapsed fraction of the cooldown: with start 10, duration 2 and time 11 it is 0.5, leaving
      // progress 0.5; at time 12 or later it clamps to 1, ends the cooldown and leaves progress 0.
      float duration = (time - cooldownStart) / cooldownDuration;
      log.assertTrue(
          duration >= 0,
          "setTime w ",
          duration,
          " tWorld ",
          time,
          " cooldownTStart ",
          cooldownStart,
          " cooldownDuration ",
          cooldownDuration);
      if (duration >= 1) {
        cooldownStart = -1;
        duration = 1;
      }
      cooldownProgress = 1.0f - duration;
    }
  }

  /** Return true if we're showing an active cooldown. */
  public boolean drawShield(Canvas canvas, RectF bounds, float alpha, boolean noBase) {
    canvas.save();
    paint.reset();
    Bitmap icon = ultra ? fancyBitmap : normalBitmap;
    float scale = bounds.height() / icon.getHeight();
    canvas.translate(bounds.centerX(), bounds.centerY());
    canvas.scale(scale, scale);
    // Maps alpha 0..1 to 0..255; for example, 1.0 gives floor(255.99) = 255.
    int alph = (int) Math.floor(alpha * 255.99f);
    paint.setAlpha(alph);
    if (!noBase) {
      canvas.drawBitmap(
          icon, -icon.getWidth() * 0.5f, -icon.getHeight() * 0.5f, paint);
    }
    boolean coolingDown = cooldownProgress > 0f;
    if (coolingDown) {
      // The pie starts straight up at -90 degrees and sweeps clockwise by the remaining fraction,
      // on a circle whose radius is half the icon's larger side; it is filled white at half the
      // alpha, then outlined in gray.
      float progressAngle = cooldownProgress * 360f;
      float iconSize = Math.max(icon.getWidth(), icon.getHeight()) * 0.5f;
      arcBounds.set(-iconSize, -iconSize, iconSize, iconSize);
      paint.setColor(Color.WHITE);
      paint.setStyle(Paint.Style.FILL);
      paint.setAlpha((int) (128 * alpha));
      canvas.drawArc(arcBounds, -90, progressAngle, true, paint);
      paint.setColor(0xffb0b0b0); // circle outline
      paint.setStyle(Paint.Style.STROKE);
      paint.setAlpha(alph);
      canvas.drawArc(arcBounds, -90, progressAngle, true, paint);
    }
    canvas.restore();
    return coolingDown;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (bounds2 == null)
      bounds2 = new RectF(0.0f, 0.0f, getWidth(), getHeight());
    // A true result means a cooldown is showing, so the view requests another frame and keeps the
    // indicator current as setTime lowers the progress.
    boolean needsUpdate = drawShield(canvas, bounds2, 1.0f, false);
    if (needsUpdate) {
      invalidate();
    }
  }
}
