/*
 * Inflates multiroom_castle_info_layout into this RelativeLayout and sets a WindowFrameDrawable
 * background. Both constructors run the same initViews.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import unnamed.Logger;

public class SwMultiroomCastleInfo extends RelativeLayout {
  private static Logger log = new Logger(SwMultiroomCastleInfo.class);

  public SwMultiroomCastleInfo(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public SwMultiroomCastleInfo(Context context) {
    super(context);
    initViews(context);
  }

  private void initViews(Context context) {
    // Called before inflation, matching the other wrapper views in this package.
    SwApplication.initEditMode(this);

    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.multiroom_castle_info_layout, this);

    setBackgroundDrawable(new WindowFrameDrawable(false, 15, false));
  }

  /**
   * Only calls super, adding nothing after inflation.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }
}
