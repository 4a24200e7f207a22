/*
 * One tab: inflates tab_layout and keeps its label button, selected-state indicator and right
 * separator. Click listeners registered on the tab go to the label button, setSelected toggles the
 * indicator, and the owning tab bar assigns the index through setIndex.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import unnamed.Logger;

public class SwTabView extends SwFrameLayout
{
  private static Logger log = new Logger( SwTabView.class );

  private SwButton labelButton;
  private View selectedIndicator;
  private View rightSeparator;
  private int tabIndex;

  public SwTabView( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
    initView( context );
  }

  public SwTabView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    initView( context );
  }

  public SwTabView( Context context )
  {
    super( context );
    initView( context );
  }

  private void initView( Context context )
  {
    SwApplication.initEditMode( this );

    LayoutInflater inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate( R.layout.tab_layout, this );

    labelButton = (SwButton) findViewById( R.id.tabLabelButton );
    selectedIndicator = findViewById( R.id.tabSelected );
    rightSeparator = findViewById( R.id.tabRightSeparator );

    labelButton.setTypeface( Typeface.DEFAULT );
    // autoScale is inherited; a non-zero resource id from getStyleResId becomes the label text,
    // and 0 leaves the label as the layout set it.
    if ( autoScale != null )
    {
      int resId = autoScale.getStyleResId();
      if ( resId != 0 )
        setLabel( resId );
    }
  }

  @Override
  public void setOnClickListener( final View.OnClickListener l )
  {
    labelButton.setOnClickListener( l );
  }

  @Override
  public void setSelected( boolean selected )
  {
    super.setSelected( selected );
    selectedIndicator.setVisibility( selected ? VISIBLE : INVISIBLE );
  }

  /**
   * Stores the index and shows the separator for every tab, whatever maxIndex is.
   */
  public void setIndex( int index, int maxIndex )
  {
    tabIndex = index;
    rightSeparator.setVisibility( VISIBLE );
  }

  public void setLabel( int resId )
  {
    labelButton.setText( resId );
  }

  public int getTabIndex()
  {
    return tabIndex;
  }
}
