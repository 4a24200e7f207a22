/*
 * Table layout that keeps slide settings, an open flag and a back icon loaded from resources at
 * construction; its animation listener is an AttackPickerHideListener built around this picker.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.TableLayout;

import com.garvinex.swords.R;

public class SwAttackPicker extends TableLayout {
  private final int slideDuration = 300;
  private SlideDirection slideDirection = SlideDirection.FROM_LEFT;
  private Drawable backIcon;
  private boolean isOpen = true;
  Animation.AnimationListener animationListener = new AttackPickerHideListener(this);

  public SwAttackPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    backIcon = getResources().getDrawable(R.drawable.back_icon_53x53);
  }
}
