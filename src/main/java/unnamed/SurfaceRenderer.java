/*
 * Drives GLSurfaceView rendering by handing each frame to a swappable BaseRenderer wrapped in a
 * RendererHolder. Surface creation and size changes mark the holder for reinitialisation, and the
 * next onDrawFrame sets the clear colour and viewport before drawing. GL errors thrown while
 * drawing are counted: the first nine are logged and the tenth is reported. stopRendering runs on
 * another thread, pauses the renderer and blocks until frames finish, using the frameDone flag
 * that onDrawFrame sets.
 */
package unnamed;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.garvinex.swords.SwApplication;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class handles rendering using GLES 2.0.
 */
public class SurfaceRenderer implements GLSurfaceView.Renderer
{
    private static Logger log = new Logger(SurfaceRenderer.class);
    /**
     * The GL thread reads this without locking. Replacing it forces a fresh init, because a new
     * holder starts with needsInit true.
     */
    private RendererHolder rendererHolder;
    private EGLConfig config;
	private Rect rect;
    private boolean surfaceCreated = false;
    private boolean frameDone = false;
    private boolean glTraceRequested = false;
    private int glErrorCount = 0;

    /**
     * Set the renderer used by the class.
     * @param in_renderer An instance of a renderer. Can be null.
     */
    public synchronized void setRenderer(BaseRenderer in_renderer)
    {
        if (in_renderer != null)
        {
            log.d("setRenderer ", in_renderer.getClass().getSimpleName());
            this.rendererHolder = new RendererHolder(in_renderer);
        }
        else
        {
            log.d("setRenderer null");
            this.rendererHolder = null;
        }

        frameDone = false;

    }

    /**
     * Get the current renderer used by the main rendering loop.
     * @return If a renderer has been set, returns the renderer. Else returns null
     */
    public synchronized BaseRenderer getRenderer()
    {
        return (this.rendererHolder != null) ? this.rendererHolder.renderer : null;
    }

    /**
     * Called every frame.
     */
    @Override
    public void onDrawFrame(GL10 gl)
    {
        // Pending resource releases run first on every frame, even when the screen is off or
        // nothing is drawn.
        GfxResource.releaseResources();

        if (!SwApplication.isScreenOn())
        {
            return;
        }

        // Grab a reference to the renderer in a thread-safe manner
        final RendererHolder renderer = this.rendererHolder;
        // Nothing is drawn until both surface callbacks have run. These early returns come before
        // the try, so frameDone is not set and waitForFrame keeps waiting.
        if (renderer == null || !this.ready())
        {
            return;
        }

        // Init runs here on the GL thread, so the viewport uses the latest surface size.
        initRenderer2(renderer);

        try
        {
            renderer.renderer.drawFrame();
        }
        catch( ErrorCodeException e )
        {
        	// Errors 1 to 9 only log a warning. The tenth records an analytics event, sets the
        	// seed override to the error code and sends a report with probability 0.02. Later
        	// errors are only counted.
        	this.glErrorCount++;
        	if( this.glErrorCount < 10 )
        	{
        		log.warn( "GL error #", this.glErrorCount, " drawing " + renderer, e );
        	}
        	else if( this.glErrorCount == 10 )
        	{
				Analytics.trackEvent("Specs", "GLError", StringUtil.getDeviceName(), e.getErrorCode());

        		StringUtil.setSeedOverride( e.getErrorCode() );
        		if( Math.random() < 0.02f )
        		{
        			SwsNetwork.reportError( LogLevel.DEVICE, "GL error "+e.getErrorCode()+" (throttling "+0.02f+"): " + StringUtil.getDeviceDescription() + "; "+e, null, false, null );
        		}
        	}
        }
        finally
        {
            if( this.glTraceRequested )
            {
        		TextureBinding.flush();
                this.glTraceRequested = false;
            }
            // Set even after an exception, so a failed frame still ends a wait.
            this.frameDone = true;
        }
    }

    /**
     * Stop rendering and wait for current frame done.
     */
    public synchronized void stopRendering()
    {
        BaseRenderer renderer = getRenderer();
        if (renderer == null)
        {
            log.warn("stopRenderingSmooth no renderer");
            return;
        }
        if (!renderer.isReadyToRender())
        {
            log.d("stopRenderingSmooth isReadyToRender is false");
            return;
        }
        log.d("stopRenderingSmooth");
        // Marks the renderer busy and adds a pause before waiting, so the scene is paused while
        // frames drain.
        renderer.setRendering(true);
        renderer.incrementPause();

        // Keep waiting for frames while each wait succeeds, up to four times
        if (this.waitForFrame())
        {
            if (this.waitForFrame())
            {
                if (this.waitForFrame())
                {
                    this.waitForFrame();
                }
            }
        }

        // The nested waits allow up to four frames and stop at the first timeout or interrupt,
        // each lasting at most about 1.2 s. After readiness is disabled, one more wait covers a
        // frame already under way.
        renderer.disableReadyToRender();
        this.waitForFrame();

        // Removes the pause added above. The renderer stays disabled until resetReadyToRender and
        // setReadyToRender are called.
        renderer.decrementPause();

        renderer.setRendering(false);

        VersionTracker vt = VersionTrackerHolder.getVersionTracker(null);
		if (vt != null && vt.isFlagged())
		{
			// Stores the tracker's saved value only when the tracker is flagged.
			Registry.put(-6531451942236460861L, vt.getSavedValue());
		}

    }

    /** 
     * Wait for current frame to finish execution to ensure it finishes before onPause calls. */   
    private synchronized boolean waitForFrame()
    {
    	// Clears frameDone and then polls it every 10 ms for up to 1200 ms. Returns true only if a
    	// frame finished, and false on timeout or interrupt. onDrawFrame is not synchronized, so
    	// it can still set the flag during this wait.
    	boolean notInterrupted = true;
        this.frameDone = false;
        int sleepDelayMs = 10;
        long start = SystemClock.uptimeMillis();
        
        // Wait 1200 ms max. 
        while ((SystemClock.uptimeMillis() - start) < 1200L)
        {
            if (this.frameDone)
            {
                log.d( "waitForAFrameToFinish waited ", (SystemClock.uptimeMillis() - start), " ms" );
                return notInterrupted;
            }
            try
            {
                Thread.sleep( sleepDelayMs );
            }
            catch( InterruptedException ex )
            {
                notInterrupted = false;
                return notInterrupted;
            }
        }
        
        log.warn( "waitForAFrameToFinish time out" );
        notInterrupted = false;
        return notInterrupted;
    }

    private void initRenderer2(RendererHolder holder)
    {
        
        // needsInit is true for a new holder and after each surface creation or resize; it is
        // cleared after one init.
        if (holder == null || !holder.needsInit)
        {
            
            return;   
        }

        BaseRenderer renderer = holder.renderer;

        if (renderer != null)
        {
        	renderer.applyClearColor();
        	renderer.setSurfaceDimensions2(this.rect);
            holder.needsInit = false;
            
        }
        else
        {
        	log.info( "initRenderer() renderer null" );
        }
    }
    
    private boolean ready()
    {
    	// Init needs rect, so a known size is required as well as a created surface.
    	return this.surfaceCreated && this.rect != null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    	this.config = config;
    	// Depth testing and back-face culling are enabled each time a GL surface is created.
    	GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    	GLES20.glEnable(GLES20.GL_CULL_FACE);

    	RendererHolder holder = this.rendererHolder;
    	if( holder != null )
        {
            holder.needsInit = true;
        }
        this.surfaceCreated =true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) 
    {
    	// This is the full surface, and ModelViewRenderer checks that its View's visible area lies
    	// inside it.
    	this.rect = new Rect( 0, 0, width, height );

        // Grab a reference to the renderer in a thread-safe manner
        final RendererHolder holder = this.rendererHolder;
        log.d("onSurfaceChanged ", width, "x", height, " with renderer ", holder);

        if( holder != null )
        {
            holder.needsInit = true;
        }
    }
}
