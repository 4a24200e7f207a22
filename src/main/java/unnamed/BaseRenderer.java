package unnamed;

import android.graphics.Rect;
import android.opengl.GLES20;

import com.garvinex.swords.SwApplication;

public abstract class BaseRenderer
{
	public GameClock scene;

	private MaterialPreloader sceneController;
	private boolean rendering = false;
	private boolean readyToRender = false;
	private boolean renderingDisabled = false;
	private final Logger log = new Logger( this.getClass() );
	private int pauseCount = 0;
	private boolean globallyActive = true;
	private boolean scenePaused = false;
	
    /**
     * Scale and translate the viewport.
     * @param localRect rect to display in a region of windowRect
     * @param windowRect size of display
     */
    public void applyViewport(Rect localRect, Rect windowRect)
    {

        // GL counts y from the bottom; with window height 1080 and rect bottom 900, the viewport y
        // is 180.
        GLES20.glViewport(
        		localRect.left,                          
            windowRect.height() - localRect.bottom,  
            localRect.width(),          
            localRect.height());
    }

    /**
     * Scale and translate the viewport based and size.
     * @param screenRect the viewport rectangle
     */
    public void setSurfaceDimensions2(Rect screenRect)
    {
	            	log.assertTrue(screenRect.left == 0, "expected viewport.left to be zero ", screenRect);
	            	// A mismatch with the screen's short side is only logged.
	            	if( screenRect.bottom != SwApplication.getScreenShortSide() )
	            	{
	            		log.d( "viewport.bottom ", screenRect , " != screen height " , SwApplication.getScreenShortSide() );
	            	}
		            // height() - bottom equals -top; with top 0 the viewport starts at y 0.
		            GLES20.glViewport( screenRect.left, screenRect.height() - screenRect.bottom, screenRect.width(), screenRect.height() );
		            // With no scene, the GL viewport is still set but the scene's viewport is not.
		            if( this.scene != null )
		            {
		            	this.scene.setViewport2(screenRect.left, screenRect.top, screenRect.width(), screenRect.height());
		            }
		            else
		            {
		                log.warn("setSurfaceDimensions with null scene");
		            }
    }
	
	/**
	 * Draws one frame of the scene.
	 */
	public abstract void drawFrame();

	/**
	 * Returns the lazily created controller.
	 * @return the controller
	 */
	protected final MaterialPreloader getSceneController()
	{
		if (this.sceneController == null)
		{
			this.sceneController = new MaterialPreloader();
		}
		return this.sceneController;
	}

	/**
	 * Set a flag that the renderer is ready to begin rendering.
	 */
	public final void setReadyToRender()
	{
		this.log.d( "setReadyToRender" );
		this.readyToRender = true;
	}

	/**
	 * Disables rendering until resetReadyToRender is called.
	 */
	public final void disableReadyToRender()
	{
		this.log.d( "disableReadyToRender" );
		this.readyToRender = false;
		// setReadyToRender alone does not undo this; resetReadyToRender must run before it for
		// rendering to resume.
		this.renderingDisabled = true;
	}

	/**
	 * Reset the flag that allows the renderer to render. This will disable rendering until
	 * setReadyToRender is called again.
	 */
	public final void resetReadyToRender()
	{
		this.log.d( "resetReadyToRender" );
		this.readyToRender = false;
		this.renderingDisabled = false;
	}

	/**
	 * Returns whether the renderer has been enabled to start rendering
	 */
	public final boolean isReadyToRender()
	{
		return this.readyToRender && !this.renderingDisabled;
	}

	/** Set a busy rendering frame flag.
	 * @param on Whether the renderer is in progress rendering a frame
	 */
	public final void setRendering(boolean on)
	{
		this.rendering = on;
	}

	/** Returns whether the delegate is in progress rendering a frame. */
	public final boolean isRendering()
	{
		return this.rendering;
	}

	/**
	 * Pauses immediately, or unpauses if the pause count is zero.
	 * @param activePause true to pause, or false to unpause when pause count is zero.
	 */
	public final void setGlobalPause(boolean activePause)
	{
		// true pauses; resuming needs both false here and a pause count of zero.
		this.globallyActive = activePause;

		this.updateScenePause();
	}

	/** Increments the pause count. */
	public final synchronized void incrementPause()
	{
		this.pauseCount++;
		this.log.d("incrementPause nPauses ", this.pauseCount);
		this.updateScenePause();
	}

	/** Decrement the pause count. Called by stopRendering. */
	public final synchronized void decrementPause()
	{
		this.log.assertTrue(this.pauseCount > 0, "decrementPause underflow ", this.pauseCount);
		this.pauseCount--;
		this.log.d("decrementPause nPauses ", this.pauseCount);
		this.updateScenePause();
	}

	/** Set the scene paused or resumed.
	 * Calls scene.pause or .resume conditionally.
	 * Called by setGlobalPause, incrementPause, decrementPause and resetPause
	 */
	private synchronized void updateScenePause()
	{
		// Starts with globallyActive true and scenePaused false, so the first call pauses the
		// scene. The scene is only told on a change, and scene must be non-null.
		boolean desiredPause = this.globallyActive || this.pauseCount > 0;
		if (desiredPause != this.scenePaused)
		{
			this.log.d("updateScenePause set ", desiredPause, "; global ", this.globallyActive, ", nPauses " , this.pauseCount);
			this.scenePaused = desiredPause;
			if (this.scenePaused)
			{
				this.scene.pause();
			}
			else
			{
				this.scene.resume();
			}
		}
		else
		{
			this.log.d("updateScenePause unchanged ", desiredPause, "; global ", this.globallyActive, ", nPauses ", this.pauseCount);
		}

		this.log.assertTrue(this.scenePaused == this.scene.isPaused(), "updateScenePause scenePause ", this.scenePaused, " != scene.isPaused ", this.scene.isPaused());
	}

	/** Resets the pause count to zero. Sync */
	public synchronized void resetPause()
	{
		this.log.d("resetPause");
		this.pauseCount = 0; 
		this.updateScenePause();
	}

	public int getPauseCount()
	{
		return this.pauseCount;
	}

	public synchronized void onDestroy()
	{
		this.log.d("onDestroy");
		if( this.sceneController != null )
		{
			this.sceneController.onDestroy();
			// Nulled so the next getSceneController call creates a fresh one.
			this.sceneController = null;
		}
	}

	// Default clear color of black
	public void applyClearColor()
	{
		GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 0.0f );
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
		this.log.d("Activity: finalize");
	}
}
