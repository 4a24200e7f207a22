/*
 * Button that paints its own background through an SwButtonHelper and its own centered text, with
 * alpha faded by a FadeAnimator and an optional translate animation. Constructors build the
 * autoscale parameters first; setup then creates the helper and calls initTextStyle, which
 * subclasses may override. Each onDraw applies any translate offset, after which drawBackground
 * advances the fade and drawText lays out the lines. The availability and purchase flags come from
 * the autoscale width and height settings.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.AutoScaleParams;

import unnamed.FadeAnimator;
import unnamed.GameItem;
import unnamed.Logger;

// Button whose background and text are drawn by hand, with fade and translate animations.
public class SwButton extends Button implements SelectableProductListener {
  private static final Logger log = new Logger(SwButton.class);
  private GameItem item;
  protected SwButtonHelper helper;
  private FadeAnimator alphaAnimator = new FadeAnimator(0.2f);
  // Postpone enabling until the fade-in finishes, prevent early presses
  private boolean enableAfterFade = false;
  private Paint paint = new Paint(); // preallocate
  private SwAnimatedPosition translateAnim = null;
  protected AutoScaleParams autoscale; // set at constructor
  private Matrix matrix = new Matrix();
  private float[] pointBuffer = new float[2];

  public SwButton(Context context) {
    super(context);
    // autoscale must exist before setup runs, because initTextStyle reads it for the text size.
    autoscale =
        new AutoScaleParams(
            0.06f, 0.2f);
    setup();
  }

  public SwButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    autoscale =
        AutoScaleParams.create(
            context,
            attrs,
            0.06f,
            0.2f);
    setup();
  }

  public SwButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    autoscale =
        AutoScaleParams.create(
            context,
            attrs,
            0.06f,
            0.2f);
    setup();
  }

  private void setup() {
    SwApplication.initEditMode(this);
    setBackgroundDrawable(null); // because helper draws background
    // Passing the current visibility through the override puts the fade animator in the matching
    // shown or hidden state.
    setVisibility(getVisibility()); // needs to init animation fraction
    // The helper is created before initTextStyle, since an override such as Sw3DButton's reads the
    // helper's current icon.
    helper = new SwButtonHelper(this);
    initTextStyle();
  }

  protected void initTextStyle() {
    setTypeface(SwApplication.getAniriFont());
    if (autoscale != null) setTextSize(TypedValue.COMPLEX_UNIT_PX, autoscale.getTextSize(getTypeface()));
  }

  // Just a tag, for the click handler to reference.
  public void setItem(GameItem item) {
    this.item = item;
  }

  public GameItem getItem() {
    return item;
  }

  // Use this instead of setVisibility, if you want the button to fade in and be enabled.
  public void setVisibleAnimatedAndEnabled() {
    enableAfterFade = true;
    alphaAnimator.startFadeIn();
    // Calls super to bypass this class's setVisibility, which would mark the fade as already shown
    // and skip the fade-in.
    super.setVisibility(View.VISIBLE);
  }

  @Override
  public void setVisibility(int visibility) {
    switch (visibility) {
      case VISIBLE:
        alphaAnimator.setShown();
        break;
      case INVISIBLE:
      case GONE:
        alphaAnimator.setHidden();
        break;
      default:
    }
    super.setVisibility(visibility);
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    SwAnimatedPosition locAnim = translateAnim;
    if (locAnim != null) {
      // update returns false once the animation has finished; that last frame is still drawn at
      // its final offset before the button is hidden.
      final boolean animDone = !locAnim.update(this);
      canvas.save(Canvas.MATRIX_SAVE_FLAG);
      canvas.translate(locAnim.x, locAnim.y);
      if (animDone && locAnim.hide) {
        // Cleared only if startTranslate has not installed a newer animation in the meantime.
        if (translateAnim == locAnim) translateAnim = null;
        setVisibility(View.INVISIBLE); // animation finished
      }
    }
    drawBackground(canvas);
    drawText(canvas);
    if (locAnim != null) canvas.restore();
  }

  // Draw the basic button.
  protected void drawBackground(Canvas canvas) {
    alphaAnimator.update(this);
    // Enabling waits for a draw that finds the fade finished and the button still visible.
    if (alphaAnimator.isFinished() && enableAfterFade && getVisibility() == VISIBLE) {
      enableAfterFade = false;
      setEnabled(true);
    }
    helper.draw(canvas, null);
  }

  // Try to copy Android's own implementation, but centered on whole button.
  protected void drawText(Canvas canvas) {
    String text = getText().toString();
    String[] pieces = text.split("\n");
    int numLines = pieces.length;
    Paint paint = this.paint;
    paint.reset();
    paint.setTypeface(getTypeface());
    paint.setStyle(Style.FILL_AND_STROKE);
    float textSize = getTextSize();
    paint.setTextSize(textSize);
    paint.setAntiAlias(true);
    paint.setTextAlign(Align.CENTER);
    paint.setColor(Color.WHITE);
    paint.setAlpha(getSwAlpha());
    Paint.FontMetrics metrics = paint.getFontMetrics();
    // Line height comes from the font metrics. Example: height 100, top -16, bottom 4 and two
    // lines give a first baseline of (100-20)/2 + 16 - 10 = 46 and a second of 66, so the text
    // spans 30 to 70.
    float lineDelta = metrics.bottom - metrics.top;

      // With more lines, offset textY so the block of lines is centered vertically.
      float textY =
          (getHeight() - lineDelta) * 0.5f
              - metrics.top
              - (numLines - 1) * (0.5f * lineDelta);
      for (int i = 0; i < numLines; i++) {
        String s = pieces[i];
        // Center alignment makes half the width the horizontal midpoint of each line.
        float textX = this.getWidth() * 0.5f;
        canvas.drawText(s, textX, textY, paint);
        textY += lineDelta;
      }
  }

  // Starts a translate animation, optionally hiding the button when it ends.
  public void startTranslate(
      boolean destroyOnEnd,
      float margin,
      int fromX,
      int fromY,
      int destX,
      int destY) {
    // Replaces any running translate animation; when it finishes, onDraw hides the button if the
    // animation's hide flag is set.
    translateAnim =
        new SwAnimatedPosition(
            destroyOnEnd, fromX, fromY, destX, destY, margin);
    invalidate();
  }

  public SwAnimatedPosition getTranslateAnimation() {
    return translateAnim;
  }

  public void setSwAlpha(float fraction) {
    // Redraws only when setFraction returns true.
    if (alphaAnimator.setFraction(fraction)) {
      invalidate();
    }
  }

  public SwButtonHelper getHelper() {
    return helper;
  }

  public void setHintClickHandler(ProductChosenListener onHintClick) {
    helper.setHintClickHandler(onHintClick);
  }

  @Override
  public boolean onItemChosen(GameItem item) {
    return helper.handleHintClick(item);
  }

  @Override
  public boolean isPressed() {
    // The pressed state comes from the helper, not from the Button's own state.
    return helper.isPressed();
  }

  public void setGreenFrame(boolean green) {
    helper.setGreenFrame(green);
  }

  @Override
  public int getSwAlpha() {
    return alphaAnimator.getAlpha();
  }

  @Override
  public boolean isAvailable() {
    return autoscale.isWidthEnabled();
  }

  @Override
  public boolean isPurchased() {
    return autoscale.isHeightEnabled();
  }
}
