/*
 * ImageButton with no behavior of its own: each of the three standard constructors passes straight
 * to the matching ImageButton constructor.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class SwAttackView extends ImageButton {

  public SwAttackView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public SwAttackView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SwAttackView(Context context) {
    super(context);
  }
}
