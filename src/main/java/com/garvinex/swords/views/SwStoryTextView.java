/*
 * TextView whose touch handling lets clickable spans and the view's own click handling both react
 * to one touch. The movement method is detached while it handles the event and reattached
 * afterward, and a DOWN that it consumes is followed at once by a synthetic UP so the span
 * completes its click on that DOWN.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import unnamed.Logger;

public class SwStoryTextView extends TextView
{
  private static final Logger log = new Logger( SwStoryTextView.class );

  public SwStoryTextView( Context context,
                                AttributeSet attrs,
                                int defStyle )
  {
    super( context, attrs, defStyle );
  }

  public SwStoryTextView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  public SwStoryTextView( Context context )
  {
    super( context );
  }

  // Lets link spans and the view itself both see the touch.
  @Override public boolean onTouchEvent( MotionEvent event )
  {
    if (getMovementMethod() == null) {
      return super.onTouchEvent(event);
    }

    MovementMethod method = getMovementMethod();
    // Detached so super.onTouchEvent below, which otherwise forwards to the movement method,
    // doesn't run it a second time for the same event.
    setMovementMethod( null );

    // The cast requires the text to be Spannable; plain non-spannable text would throw
    // ClassCastException here.
    boolean result = method.onTouchEvent( this, (Spannable) getText(), event);

    if (result && event.getAction() == MotionEvent.ACTION_DOWN) {
      // Feed a matching up event so the span completes its click
      event.setAction( MotionEvent.ACTION_UP );
      result = method.onTouchEvent( this, (Spannable) getText(), event);
      // Restores the original action so super.onTouchEvent and the caller still see a DOWN.
      event.setAction( MotionEvent.ACTION_DOWN );
    }

    boolean superResult = super.onTouchEvent(event);

    setMovementMethod( method );
    // Reattaching a movement method makes TextView focusable again, so focusability is turned off
    // after every touch.
    setFocusable( false );

    return result || superResult;
  }

}
