/*
 * A blank View whose size comes from AutoScaleParams built from its XML attributes. Every
 * constructor creates those params, and onMeasure swaps the incoming measure specs for exact ones
 * the params compute before letting View measure.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.AutoScaleParams;

import unnamed.Logger;

public class SwSpacer extends View
{
  private static Logger log = new Logger( SwSpacer.class );

  private AutoScaleParams autoScaleParams = null;

  public SwSpacer( Context context )
  {
    super( context );
    initAutoScale( context, null );
  }

  public SwSpacer( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    initAutoScale( context, attrs );
  }

  public SwSpacer( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
    initAutoScale( context, attrs );
  }

  private void initAutoScale( Context context, AttributeSet attrs )
  {
    SwApplication.initEditMode( this );
    // Runs in every constructor; code-built spacers pass null attrs, so create receives no XML
    // values in that case.
    autoScaleParams = AutoScaleParams.create( context, attrs, 0f, 0f );
  }

  @Override
  protected void onMeasure( int widthSpec, int heightSpec )
  {
    // The params are set in every constructor, so null here means create returned null; the spacer
    // then reports the problem and measures with the parent's specs unchanged.
    if ( autoScaleParams != null )
    {
      // Both new specs are computed from both original specs, so the width chosen can depend on
      // the height offered and vice versa.
      int newWidthSpec = autoScaleParams.getExactWidthMeasureSpec( widthSpec, heightSpec );
      int newHeightSpec = autoScaleParams.getExactHeightMeasureSpec( widthSpec, heightSpec );
      super.onMeasure( newWidthSpec, newHeightSpec );
    }
    else
    {
      log.fail( "missing autoscale params?" );
      super.onMeasure( widthSpec, heightSpec );
    }
  }
}
