/*
 * Wraps an SwImageButton with a background image and a text overlay that show a count, all
 * inflated from multiplayer_button_layout. Clicks, the enabled state and the click listener are
 * forwarded to the inner button, so callers treat the wrapper as that button. setLarge sizes the
 * three children, and setNOverlay shows or hides the count. initViews must find the children
 * before it calls setLarge and reset, because both use them.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.AutoScaleParams;
import com.garvinex.swords.views.autoscale.SwAutoScaleImageView;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import unnamed.Logger;
import unnamed.StringUtil;

/**
 * Wraps an SwImageButton and adds an overlay count notification.
 */
public class SwMultiplayerButton extends FrameLayout {
  private static Logger log = new Logger(SwMultiplayerButton.class);

  private SwImageButton button;
  private SwAutoScaleImageView overlayBackground;
  private SwAutoScaleTextView overlayText;

  private int nOverlay = 0;

  public SwMultiplayerButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  public SwMultiplayerButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public SwMultiplayerButton(Context context) {
    super(context);
    initViews(context);
  }

  private void initViews(Context context) {
    SwApplication.initEditMode(this);

    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.multiplayer_button_layout, this);

    button = (SwImageButton)findViewById(R.id.mpButton);
    overlayBackground = (SwAutoScaleImageView)findViewById(R.id.mpNOverlayBackground);
    overlayText = (SwAutoScaleTextView)findViewById(R.id.mpNOverlay);

    setLarge(false);
    reset();
  }

  public void setLarge(boolean large) {
    // Large buttons are 0.14 by 0.29 and small ones 0.1 by 0.3, each with aspect ratio 1. The text
    // gets 80% and the background 70% of those sizes, so small text is 0.08 by 0.24.
    float height = large ? 0.29f : 0.3f;
    float width = large ? 0.14f : 0.1f;

    AutoScaleParams params = new AutoScaleParams(width, height);
    params.setAspectRatio(1);
    button.setAutoscale(params);

    AutoScaleParams textParams = new AutoScaleParams(width * 0.8f,
                                                     height * 0.8f);
    textParams.setAspectRatio(1);
    overlayText.setAutoscale(textParams);

    AutoScaleParams bgParams = new AutoScaleParams(width * 0.7f,
                                                   height * 0.7f);
    bgParams.setAspectRatio(1);
    overlayBackground.setAutoscale(bgParams);
  }

  public void reset() {
    setNOverlay(0);

    setStickyPressedHighlight(false);
  }

  public void setNOverlay(int n) {
    // Only a change does anything: going from 0 to 3 resets the button animation, shows both
    // overlay views and sets the text from 3. Going back to 0 hides them again.
    if (n != nOverlay) {
      button.resetAnimation();
      nOverlay = n;

      int visibility = nOverlay == 0 ? INVISIBLE : VISIBLE;
      overlayBackground.setVisibility(visibility);
      overlayText.setVisibility(visibility);
      overlayText.setText(StringUtil.formatInt(nOverlay));
    }
  }

  public int getNOverlay() {
    return nOverlay;
  }

  /**
   * Always reports clickable, even though clicks are actually handled by the inner button.
   */
  @Override
  public boolean isClickable() {
    return true;
  }

  /**
   * The click goes to the inner button, and its result is returned.
   */
  @Override
  public boolean performClick() {
    return button.performClick();
  }

  /**
   * Only the inner button's enabled state changes, and isEnabled reads it back from there.
   */
  @Override
  public void setEnabled(boolean enabled) {
    button.setEnabled(enabled);
  }

  @Override
  public boolean isEnabled() {
    return button.isEnabled();
  }

  @Override
  public void setOnClickListener(View.OnClickListener l) {
    button.setOnClickListener(l);
  }

  /**
   * Delegated to the button's helper; reset clears it.
   */
  public void setStickyPressedHighlight(boolean b) {
    button.getHelper().setStickyPressedHighlight(b);
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
  }
}
