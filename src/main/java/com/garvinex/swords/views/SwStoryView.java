/*
 * Shows story pages one at a time from Story.nextUnshown, using fades on the text view to drive
 * page changes. A page switch has two phases: setPage or showStory records nextPage and starts
 * fadeIn; when the text view reports onFadeDone(true), updatePage makes nextPage current, sets its
 * HTML and starts fadeOut, then updates the back button and tap hint. Paging past the last page
 * marks the story shown and loads the next unshown story, or hides the view and calls the
 * DoneCallback when none remain. The paging methods are synchronized on this view.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.FadeDoneListener;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.util.HashMap;
import unnamed.Logger;
import unnamed.Story;

public class SwStoryView extends FrameLayout implements FadeDoneListener
{
  private static Logger log = new Logger( SwStoryView.class );
  /**
   * Static, so the tap hint appears only on the first page shown in the process; every later
   * updatePage hides it.
   */
  private static boolean hintShown = false;
  private SwFrame storyFrame;
  private SwAutoScaleTextView storyText;
  private Story currentStory;
  /**
   * nextPage is the page to show once the running fade finishes; currentPage changes only inside
   * updatePage.
   */
  private int nextPage, currentPage;
  private String[] storyPages;
  private boolean pendingRefresh;
  private SwImageButton backButton;
  TextView tapHint;
  private DoneCallback callback;
  private SwImageButton ratingButton;

  public SwStoryView( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
    init( context );
  }

  public SwStoryView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    init( context );
  }

  public SwStoryView( Context context )
  {
    super( context );
    init( context );
  }

  private void init( Context context )
  {
    SwApplication.initEditMode( this );

    LayoutInflater inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate( R.layout.story,this );

    storyFrame = (SwFrame) findViewById( R.id.storyFrame );
    storyText = (SwAutoScaleTextView) findViewById( R.id.storyText );
    backButton = (SwImageButton) findViewById( R.id.storyBack );
    tapHint = (TextView) findViewById( R.id.tapToAdvance );
    ratingButton = (SwImageButton) findViewById( R.id.ratingButton );
    storyText.setTypeface( SwApplication.getByingtonFont() );
    storyText.setFadeDoneCallback( this );
    storyText.setText( "" );
    storyText.setVisibility( INVISIBLE );
    setTag( new HashMap<String, Object>() );
    setClickable( true ); // forces clicks consumed for slider passthrough
    setOnClickListener( new StoryDismissClickListener( this ) );
    backButton.setOnClickListener( new StoryActionClickListener( this ) );
    ratingButton.setOnClickListener( new StoryOpenClickListener( this, context ) );
  }

  public void setCallback( DoneCallback callback )
  {
    this.callback = callback;
  }

  public synchronized void showBlank()
  {
    log.debug( "showBlank" );
    setVisibility( VISIBLE );
    storyText.setText( "" );
  }

  /**
   * When no unshown story remains, nothing is displayed: the view hides and the callback fires
   * right away.
   */
  public synchronized void showNextStory()
  {
    // Check for story end condition
    Story nextStory = Story.nextUnshown();
    if (nextStory == null)
    {
      // Story end condition; back to game
      log.warn( "showStory with null nextStory" );
      onStoryDone();
      return;
    }

    setStory( nextStory );
  }

  /**
   * Unlike showStory, this calls updatePage directly, so the first page appears without waiting
   * for a fade.
   */
  private synchronized void setStory( Story story )
  {
    log.debug( "setStory" );

    setVisibility( VISIBLE );
    currentStory = story;
    storyPages = currentStory.getTexts();

    nextPage = 0;
    pendingRefresh = true;
    updatePage();
  }

  private int getNPages()
  {
    return storyPages.length;
  }

  /**
   * With three pages, currentPage 0 or 1 moves one page ahead; at currentPage 2 the test 2 < 2
   * fails, so the story is marked shown and the next one is loaded.
   */
  final synchronized void pageForward()
  {
    if ( storyPages == null ) // just to be safe
    {
      log.warn( "pageForward storyText null" );
    }
    else if ( currentPage < getNPages() - 1 )
    {
      setPage( currentPage + 1 );
    }
    else
    {
      currentStory.markShown(); // end of current story
      Story nextStory = Story.nextUnshown();
      if (nextStory != null)
        showStory( nextStory );    // Next story read if any
      else
        onStoryDone();
    }
  }

  private void onStoryDone()
  {
    log.debug( "doStoryDone VISIBLE ", getVisibility() == VISIBLE );
    setVisibility( INVISIBLE );
    if ( callback != null )
      callback.onDone();
  }

  final synchronized void pageBackward()
  {
    if ( storyPages == null ) // just to be safe
    {
      log.warn( "pageBackward storyText null" );
    }
    else if ( currentPage > 0 )
    {
      setPage( currentPage - 1 );
    }
    else
    {
      log.warn( "pageBackward with currentPage ", currentPage );
    }
  }

  /**
   * currentPage still holds the old story's page until the fade completes and updatePage copies
   * nextPage 0 into it.
   */
  private synchronized void showStory( Story story )
  {
    currentStory = story;
    storyPages = currentStory.getTexts();

    nextPage = 0;
    storyText.fadeIn( 0.5f, 0f );
  }

  private synchronized void setPage( int pageNumber )
  {
    // Callers pass only neighbours of currentPage, which pageForward and pageBackward keep within
    // 0..length-1.
    log.assertTrue( pageNumber >= 0 && pageNumber < storyPages.length, "Bad pageNumber ", pageNumber );
    log.check( pageNumber != currentPage, "setPage is current page" );
    nextPage = pageNumber;
    storyText.fadeIn( 0.5f, 0f );
    // Hides the back button as soon as page 0 is requested instead of waiting for the fade;
    // updatePage sets it again when the page lands.
    if ( nextPage == 0 ) backButton.setVisibility( INVISIBLE );
  }

  private synchronized void updatePage()
  {
    currentPage = nextPage;
    storyText.setText( Html.fromHtml( storyPages[ currentPage ] ) );
    storyText.fadeOut( pendingRefresh ? 1f : 1.0f, 0f );
    backButton.setVisibility( currentPage > 0 ? VISIBLE : INVISIBLE );
    tapHint.setVisibility(hintShown ? INVISIBLE : VISIBLE );
    hintShown = true;
    pendingRefresh = false;
  }

  /**
   * Only fade-in completions advance the page; fade-out completions are ignored.
   */
  @Override
  public void onFadeDone( boolean fadeIn )
  {
    if ( fadeIn )
      updatePage();
  }
}
