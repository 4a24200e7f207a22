/*
 * Two-button dialog view whose constructors defer to SwDialogTwoButtonView; its layout id accessor
 * throws a FatalException instead of returning a value, so any call that reaches getLayoutId
 * fails.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.FatalException;
import unnamed.Logger;

public class SwBetaDisclaimerView extends SwDialogTwoButtonView {
  private static final Logger log = new Logger(SwBetaDisclaimerView.class);

  public SwBetaDisclaimerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public SwBetaDisclaimerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SwBetaDisclaimerView(Context context) {
    super(context);
  }

  @Override
  protected int getLayoutId() {
    throw new FatalException("DEPRECATED");
  }
}
