/*
 * Collects the SwTabView children once inflation finishes, numbers them in child order, gives each
 * a TabClickListener and selects the first. setSelectedTab marks exactly the matching tab as
 * selected and then tells the registered TabSelectionListener, if any, which index and tab were
 * chosen.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import unnamed.Logger;

public class SwTabs extends SwLinearLayout
{
  private static final Logger log = new Logger( SwTabs.class );

  private ArrayList<SwTabView> tabViews;
  private int selectedIndex;
  private TabSelectionListener tabSelectedListener;

  public SwTabs( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  public SwTabs( Context context )
  {
    super( context );
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    tabViews = new ArrayList<SwTabView>();
    // Only direct children that are SwTabView count: children [tab, divider, tab] give tabs 0 and
    // 1, and the divider is skipped.
    for (int ii = 0, n = getChildCount(); ii < n; ii++)
    {
      View child = getChildAt( ii );
      if ( child instanceof SwTabView)
      {
        SwTabView tab = (SwTabView) child;
        tabViews.add( tab );
      }
    }
    for (int ii = 0; ii < tabViews.size(); ii++)
    {
      SwTabView tab = (SwTabView) tabViews.get( ii );
      tab.setIndex( ii, tabViews.size() );
      tab.setOnClickListener( new TabClickListener( this, tab ) );
    }
    // A listener registered after inflation is not told about this initial selection.
    setSelectedTab( 0 );
  }

  public void setLabels( int[] labels )
  {
    // Labels are applied in tab order, one resource id per tab.
    log.assertTrue( labels.length == tabViews.size(), "setLabels wrong size ", labels.length, " != ", tabViews.size() );
    for ( int ii = 0; ii < labels.length; ii++)
    {
      tabViews.get( ii ).setLabel( labels[ ii ] );
    }
  }

  public void setOnTabSelectedListener( TabSelectionListener listener )
  {
    tabSelectedListener = listener;
  }

  /**
   * With a listener set, index must be in range or get throws; with none, an out-of-range index
   * just leaves every tab deselected.
   */
  public void setSelectedTab( int index )
  {
    selectedIndex = index;
    for (int ii = 0; ii < tabViews.size(); ii++)
    {
      SwTabView tab = (SwTabView) tabViews.get( ii );
      tab.setSelected( ii == index );
    }
    if (tabSelectedListener != null)
      tabSelectedListener.onTabSelected( index, tabViews.get( index ) );
  }

  /**
   * A tab that is not one of this bar's children is reported and the selection stays unchanged.
   */
  public void setSelectedTab( SwTabView tab )
  {
    int index = tabViews.indexOf( tab );
    if ( index != -1 )
      setSelectedTab( index );
    else
      log.error( "No match for ", tab );
  }

}
