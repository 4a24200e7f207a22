/*
 * GLSurfaceView that records the surface size as a viewport and decides, on every surface create,
 * change and resume, whether GPU resources must be rebuilt. On OS releases that don't match 4.0.x
 * it turns on EGL context preservation through reflection; whenever getPreserveContext does not
 * report true, GfxResource.invalidateGfxContext runs before the base class handles the event.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.garvinex.swords.SwApplication;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

import unnamed.GfxResource;
import unnamed.Logger;

public class SwSurfaceView extends GLSurfaceView
{
  private static Logger log = new Logger( SwSurfaceView.class );

  /**
   * matches() needs the whole string: "4.0.3" matches, while "4.0", "4.0.10" and "4.1.2" do not.
   */
  private static final Pattern glVersionPattern = Pattern.compile( "4\\.0\\.\\d" );

  private int[] viewportMatrix = new int[4];

  public SwSurfaceView(Context context)
  {
      super(context);
      SwApplication.initEditMode( this );
  }

  public SwSurfaceView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    SwApplication.initEditMode( this );
  }

  private static boolean isGles40Device()
  {
    // Context preservation is not used on 4.0.x releases
    String glesVersion = SwApplication.getOsRelease();
    // True when the release does not match: "4.0.4" gives false, "4.1.2" gives true.
    boolean ver40 = !glVersionPattern.matcher( glesVersion ).matches();
    return ver40;
  }

  /**
   * Returns the live array, so callers see the values later written by surfaceChanged.
   */
  public int[] getViewportMatrix()
  {
    return viewportMatrix;
  }

  private void setPreserveContext( boolean preserve )
  {
    if ( isGles40Device() )
    {
      // Called by reflection; failures are ignored
      try
      {
        // Looked up reflectively, so where the method doesn't exist getMethod throws and nothing
        // changes.
        Method method = SwSurfaceView.class.getMethod( "setPreserveEGLContextOnPause", boolean.class );
        method.invoke( this, preserve );
      }
      catch ( Exception ex )

      {
      }
    }
  }

  private boolean getPreserveContext()
  {
    boolean preserve = false;
    if ( isGles40Device() )
    {
      try
      {
        Method method = SwSurfaceView.class.getMethod( "getPreserveEGLContextOnPause" );
        Object ret = method.invoke( this );
        // Unboxes the result; any failure leaves preserve false, which makes callers rebuild
        // resources.
        preserve = (Boolean) ret;
      }
      catch ( Exception ex )

      {
      }
    }
    else
      preserve = false; // default
    return preserve;
  }

  @Override public void surfaceCreated (SurfaceHolder holder)
  {
    log.debug( "Activity: SwSurfaceView surfaceCreated" );
    if ( isGles40Device() )
    {
      setPreserveContext( true );
      log.debug( "preserveEGLContextOnPause ", getPreserveContext() );
    }
    // Invalidation happens before super.surfaceCreated, so GL work the base class starts afterward
    // finds the resources already marked for rebuilding.
    resetIfNotPreserved();
    super.surfaceCreated( holder );
    log.debug( "Activity: SwSurfaceView surfaceCreated done" );
  }

  private void resetIfNotPreserved()
  {
    if ( !getPreserveContext() )
    {
      // Without a preserved context all graphics resources have to be rebuilt.
      GfxResource.invalidateGfxContext();
    }
  }

  @Override public void surfaceChanged (SurfaceHolder holder, int format, int width, int height)
  {
    log.debug  ("Activity: SwSurfaceView surfaceChanged");
    resetIfNotPreserved();
    // Stored as x, y, width, height with the origin at 0,0; a 1280 by 720 surface gives {0, 0,
    // 1280, 720}.
    viewportMatrix[0] = 0;
    viewportMatrix[1] = 0;
    viewportMatrix[2] = width;
    viewportMatrix[3] = height;
    super.surfaceChanged( holder, format, width, height );
    log.debug( "Activity: SwSurfaceView surfaceChanged done" );
  }

  @Override public void onPause()
  {
    log.debug( "Activity: SwSurfaceView onPause" );
    super.onPause();
  }

  @Override public void onResume()
  {
    log.debug( "Activity: SwSurfaceView onResume" );
    // Resume also invalidates first, for the same reason as surfaceCreated.
    resetIfNotPreserved();
    super.onResume();
    log.debug( "Activity: SwSurfaceView onResume done" );
  }

}
