/*
 * Inflates the sharing_buttons layout into this LinearLayout, finds the three share buttons and
 * gives each one its own click-listener object built with a reference back to this view. A caller
 * registers a ShareListener through setOnClickListener, which only stores it in a package-visible
 * field, so it can be set or replaced at any time after construction.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import unnamed.Logger;

public class SwSharingButtons extends LinearLayout
{
  private static final Logger log = new Logger(SwSharingButtons.class);

  private SwImageButton twitterButton;
  private SwImageButton gplusButton;
  private SwButton moreButton;

  ShareListener clickListener;

  public SwSharingButtons( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    init( context );
  }

  public SwSharingButtons( Context context )
  {
    super( context );
    init( context );
  }

  private void init( Context context )
  {
    SwApplication.initEditMode( this );
    LayoutInflater inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate( R.layout.sharing_buttons,this );

    twitterButton = (SwImageButton) findViewById( R.id.shareTwitterButton );
    gplusButton = (SwImageButton) findViewById( R.id.shareGPlusButton );
    moreButton = (SwButton) findViewById( R.id.shareMoreButton );

    // The layout is expected to ship with the second image button hidden; check reports the given
    // message when it is not GONE, and the button still gets its listener below.
    log.check( gplusButton.getVisibility() == GONE, "gplus not gone?" );

    twitterButton.setOnClickListener( new TwitterShareClickListener( this ) );
    gplusButton.setOnClickListener( new GplusShareClickListener( this ) );
    moreButton.setOnClickListener( new OtherShareClickListener( this ) );
  }

  /**
   * Overloads rather than overrides View.setOnClickListener because the parameter type differs, so
   * a plain View.OnClickListener passed to this layout goes to the base class and never lands in
   * clickListener.
   */
  public void setOnClickListener( ShareListener listener )
  {
    clickListener = listener;
  }

}
