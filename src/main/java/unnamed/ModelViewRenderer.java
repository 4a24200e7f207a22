/*
 * Draws one model, or two during a slide transition, into a GameClock scene. Rotation comes either
 * from a timed intro spin or from an arcball touch controller. setModel swaps models at once,
 * while setModelAnimated keeps the old model and slides both over transitionDuration seconds.
 * drawFrame advances the clock, blends the positions and draws each model through drawModel. Pinch
 * gestures arrive through GestureHandler, which writes targetZoom for drawFrame to apply through
 * setZoom. setSurfaceDimensions2 needs setViewport to have been called first; it sets the viewport
 * and a starting zoom of 2.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garvinex.swords.views.Sw3DControllerView;
import com.garvinex.swords.views.SwFPSView;

import java.io.File;

public class ModelViewRenderer extends BaseRenderer
{
    static final Logger log = new Logger(ModelViewRenderer.class);
    /**
     * Message codes are offsets from the class hash, so the two differ from each other.
     * MSG_MODEL_LOADED is sent to handler once per model, after its mesh reports loaded.
     */
    public static final int MSG_MODEL_LOADED = ModelViewRenderer.class.hashCode() + 1;
    public static final int MSG_RESERVED = ModelViewRenderer.class.hashCode() + 2;

    // Class constants
    protected static final float cameraDistance = (float) (2 * Math.sqrt(6.75));
    /**
     * cameraDistance is 2*sqrt(6.75), about 5.196, so viewDistance is about 6.396. It is the far
     * plane of the projection and also fixes the depth at which models are drawn.
     */
    protected static final float viewDistance = cameraDistance + 1.2f;
    protected static final Vector3 ORIGIN = new Vector3(0, 0, 0);
    /**
     * These are the slide endpoints: the outgoing model ends at rightPosition and the incoming
     * model starts at leftPosition, with x mirrored when reverse is true.
     */
    protected static final Vector3 rightPosition = new Vector3(4, 0, -5);
    protected static final Vector3 leftPosition = new Vector3(-4, 0, 0);

    public SwFPSView fpsView;

    /** The model being displayed. */
    protected RenderNode model;

    /** The previous model, shown during a transition. */
    protected RenderNode previousModel;
    public Activity activity;
    private View viewport;
    /**
     * zoom is the value currently applied to the projection. targetZoom is written by
     * GestureHandler and copied into zoom at the next drawFrame. zoomStart is the zoom captured
     * when a pinch starts.
     */
    float zoom;
    float zoomStart;
    float targetZoom;
    protected float modelStartTime;
    protected float previousModelStartTime;
    /**
     * startTime is the animation clock in milliseconds at the first update, with 0 meaning not yet
     * started. The float times above are seconds on the elapsedTime scale.
     */
    private long startTime;
    private float transitionStart;
    public boolean centerModel = true;
    /**
     * Clear colour components all start at zero and reach GL only through applyClearColor.
     */
    private float clearAlpha = 0;
    private float clearRed = 0;
    private float clearGreen = 0;
    private float clearBlue = 0;

    /** If true, rotate display of stored models. */
    public boolean animateBackground = true;

    public boolean showHints = true;
    public Handler handler;


    private ArcballTouchController controller;
    protected Quaternion modelRotation = new Quaternion();
    protected boolean modelLoadNotified = false;
    /**
     * Set by GestureHandler on any gesture message. Once it is true, the controller's rotation
     * replaces the intro spin, and nothing in this class sets it back to false.
     */
    boolean gestureReceived = false;
    protected boolean captureRequested = false;
    protected Quaternion previousRotation = new Quaternion();
    /** Current position of the outgoing model. */
    protected Vector3 blendedOffset = new Vector3();

    /** Current position of the incoming model. */
    protected Vector3 startRotation = new Vector3();
    /** Where outgoing model starts. */
    protected Vector3 previousStartRotation = new Vector3();

    /** Where the outgoing model ends after the transition. */
    protected Vector3 enterOffset = new Vector3();

    /** Where the incoming model starts the transition. */
    protected Vector3 exitOffset = new Vector3();

    private float elapsedTime = 0.0f;

    private SwMatrix modelMatrix = new SwMatrix();

    /**
     * Slide duration in seconds: a frame 0.1 s after transitionStart gets lerp 0.4.
     */
    private float transitionDuration = 0.25f;


    public ModelViewRenderer()
    {
        // The scene exists from construction, so the base class pause handling and setZoom can
        // rely on it.
        this.scene = new GameClock();
    }

    /**
     * Sets the model handled by this renderer.
     * @param model the model to display
     */
    public void setModel(RenderNode model)
    {
        this.model = model;
        // Clearing previousModel and placing exitOffset at ORIGIN makes the new model appear
        // centred at once, because drawFrame blends from exitOffset to ORIGIN.
        this.previousModel = null;
        exitOffset.copyFrom(ORIGIN);
        modelRotation.setIdentity();
        // Restarts the intro spin from the current clock time.
        modelStartTime = elapsedTime;
        if (this.controller != null)
        {
            this.controller.reset();
        }
        // Allows drawModel to send MSG_MODEL_LOADED again for this model.
        this.modelLoadNotified = false;
    }

    /**
     * Sets controller that drives display.
     * @param controllerView the new controller
     */
    public void attachController(Sw3DControllerView controllerView)
    {
        if (controllerView != null)
        {
            this.controller = new ArcballTouchController();
            Vector3 center = new Vector3(ORIGIN);
            // The arcball sphere of radius 1.5 is centred at the same depth drawFrame moves models
            // to, z = -0.5*(1+6.396), about -3.698.
            center.z += -0.5f * (1.0f + viewDistance);
            this.controller.setSphere(center, 1.5f);
            controllerView.setController(this.controller);
            this.controller.setHandler(new GestureHandler(this));
        }
        else
        {
            // Passing null detaches touch control, so drawFrame uses only the intro spin.
            this.controller = null;
        }
    }

    /**
     * Timer updates.
     */
    protected void updateElapsed()
    {
        // The first call records the start, so elapsed time counts from the first frame; 2500 ms
        // later elapsedTime is 2.5.
        if (this.startTime == 0)
        {
            this.startTime = AnimationTimer.getAnimTimeMillis();
        }
        this.elapsedTime = (AnimationTimer.getAnimTimeMillis() - this.startTime) / 1000.0f;
    }

    /**
     * Starts a slide: the current model becomes previousModel and keeps its rotation, start time
     * and current position, and then the new model enters. With reverse false, the new model
     * starts at (-4,0,0) and the old model leaves toward (4,0,-5); with reverse true, both x
     * values are negated.
     */
    public void setModelAnimated(RenderNode nextModel, boolean reverse)
    {
        this.previousModel = this.model;
        this.model = nextModel;
        this.modelLoadNotified = false;
        previousRotation.copyFrom(modelRotation);
        previousModelStartTime = modelStartTime;
        previousStartRotation.copyFrom(startRotation);

        enterOffset.copyFrom(rightPosition);
        if (reverse)
        {
            enterOffset.x *= -1;
        }
        enterOffset.addInto(ORIGIN, enterOffset);
        exitOffset.copyFrom(leftPosition);
        if (reverse)
        {
            exitOffset.x *= -1;
        }
        exitOffset.addInto(ORIGIN, exitOffset);
        modelRotation.setIdentity();
        modelStartTime = elapsedTime;
        if (this.controller != null)
        {
            this.controller.reset();
        }
        // Restarting transitionStart brings drawFrame's lerp back to 0.
        transitionStart = elapsedTime;
    }

    /**
     * Request capture on next render
     */
    public void requestCapture()
    {
        this.captureRequested = true;
    }

    @Override
    public void drawFrame()
    {
        // Applies any zoom GestureHandler has set, on the rendering thread. setZoom rebuilds the
        // projection only when the value has changed.
        if (this.zoom != targetZoom)
        {
            setZoom(targetZoom);
        }

        updateElapsed();

        float lerp = 1.0f;

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (this.controller != null)
        {
            // The controller is given the scene each frame before it processes its queued touch
            // events against it.
            this.controller.setScene(this.scene);
            this.controller.processEvents(this.scene);
        }

        modelMatrix.setIdentity();
        // The outer matrix moves everything to about z = -3.698, midway between the near plane at
        // 1 and the far plane at viewDistance.
        modelMatrix.translate(0, 0, -0.5f * (1.0f + viewDistance));
        scene.pushModel(modelMatrix);
        // lerp is the fraction of the transition done: 0 at transitionStart and 1 after
        // transitionDuration. Past 1 it is clamped and the old model is dropped. Before any
        // setModelAnimated call, transitionStart is 0, so lerp soon exceeds 1.
        lerp = (elapsedTime - transitionStart) / transitionDuration;
        if (lerp > 1)
        {
            lerp = 1.0f;
            previousModel = null;
        }
        if (model != null)
        {
            // The incoming model's position moves from exitOffset to ORIGIN and is stored in
            // startRotation.
            startRotation.lerp(exitOffset, ORIGIN, lerp);
            drawModel(model, startRotation, modelRotation, true);

            // The rotation is updated after drawing, so it shows on the next frame. After any
            // gesture the controller sets the rotation directly; otherwise the intro spin is
            // computed and the controller's rotation is added to it.
            if (this.controller != null && gestureReceived)
            {
                this.controller.applyRotation(modelRotation);
            }
            else
            {
                if (animateBackground)
                {
                    applyIntroRotation(modelStartTime, modelRotation);
                }
                if (controller != null)
                {
                    this.controller.addRotation(modelRotation);
                }
            }
        }
        if (previousModel != null)
        {
            // The outgoing model moves from where it stood when the transition began toward
            // enterOffset, keeping its own spin.
            blendedOffset.lerp(previousStartRotation, enterOffset, lerp);
            drawModel(previousModel, blendedOffset, previousRotation, false);
            if (animateBackground)
            {
                applyIntroRotation(previousModelStartTime, previousRotation);
            }
        }
        // Pops the outer matrix pushed before the models were drawn.
        scene.popModel();
        if (fpsView != null)
        {
            fpsView.postFrameTick();
        }
        if (captureRequested)
        {
            // Captures the frame just drawn at the viewport size. The flag is cleared even when
            // capture returns null, and sharing needs both a file and an activity.
            File captureFile = ScreenGrab.captureScreenToFile(this.scene.getViewportWidth(), this.scene.getViewportHeight(), "model");
            captureRequested = false;
            if (captureFile != null && activity != null)
            {
                String title = "View model " + (model != null && model.name != null ? model.name : "");
                ShareHelper.shareImage(this.activity, title, "Object viewing render", captureFile);
            }
        }
    }

    /**
     * Applies rotation to a quaternion over time.
     * @param modelStart When model started its animation
     * @param rotation the rotation to apply
     */
    public void applyIntroRotation(float modelStart, Quaternion rotation)
    {
        // The y-axis yaw makes a full turn every 7 seconds. The tilt is 45*(cos(2π(e+0.5))+1) with
        // e = max(0, 0.4*(time/7-1)). It is 0 for the first 7 s, because cos(π) = -1; at 14 s, e =
        // 0.4, giving about 81.4 degrees.
        float time = elapsedTime - modelStart;
        rotation.setAxisAngle(360 * time / 7.0f, 0.0f, 1.0f, 0.0f);
        float EaseInTime = (time / 7.0f - 1) * 0.4f;
        if (EaseInTime < 0)
        {
            EaseInTime = 0;
        }
        float cameraAnimation = ((float) Math.cos((EaseInTime + 0.5f) * 6.2831855f) + 1) * 0.5f * 90;
        Quaternion xRotation = new Quaternion();
        xRotation.setAxisAngle(cameraAnimation, 1.0f, 0.0f, 0.0f);
        rotation.multiplyInto(xRotation, rotation);
    }

    /**
     * Renders a mesh in a new model matrix
     * @param mesh A RenderNode
     * @param translation origin of mesh
     * @param rotation rotation to apply
     * @param notify true to notify the handler once the mesh is loaded
     */
    private void drawModel(RenderNode mesh, Vector3 translation, Quaternion rotation, boolean notify)
    {
        if (mesh == null)
        {
            // A null mesh is logged and then skipped by the check below.
            log.error("mesh is null; was it the wrong type?");
        }
        if (mesh != null)
        {
            scene.pushTranslation(translation);
            scene.pushRotation(rotation);
            modelMatrix.setIdentity();
            final float targetScale = 3.0f;
            // Scales each mesh so its extent maps to 3 units; an extent of 6 gives a scale of 0.5.
            // A scale of exactly zero skips drawing, but the two pushes above are still popped.
            float meshScale = targetScale / mesh.getExtent();
            if (meshScale != 0.0f)
            {
                modelMatrix.scale(meshScale, meshScale, meshScale);
                if (centerModel)
                {
                    Vector3 c = mesh.getBounds();
                    modelMatrix.translate(-c.x, -c.y, -c.z);
                }
                // Only the incoming model (notify true) triggers the message, once, after its mesh
                // reports loaded. setModel and setModelAnimated re-arm it.
                if (notify && mesh.isLoaded() && handler != null && !modelLoadNotified)
                {
                    Message.obtain(this.handler, MSG_MODEL_LOADED).sendToTarget();
                    modelLoadNotified = true;
                }
                scene.pushModel(modelMatrix);
                mesh.draw(scene);
                scene.popModel();
            }
            // Pops the rotation and translation pushed above, keeping the scene's matrix stack
            // balanced.
            scene.popModel();
            scene.popModel();
        }
    }

    /**
     * Sets the viewport zoom factor.
     * @param zoom zoom factor
     */
    public void setZoom(float zoom)
    {
        this.zoom = zoom;
        // The half-height is 1/zoom and the half-width is aspect/zoom: at zoom 2 on a 1600x800
        // viewport the bounds are ±1 by ±0.5, with near 1 and far viewDistance.
        float aspect = (float) this.scene.getViewportWidth() / (float) this.scene.getViewportHeight();
        this.scene.setProjectionMatrix(-aspect / this.zoom, aspect / this.zoom, -1 / this.zoom, 1 / this.zoom, 1.0f, viewDistance);
    }

    public void setClearColor(float red, float green, float blue, float a)
    {
        // Only stores the colour; GL changes when applyClearColor runs.
        this.clearAlpha = a;
        this.clearRed = red;
        this.clearGreen = green;
        this.clearBlue = blue;
    }

    /**
     * Sets the View whose visible area is used as the viewport.
     * @param viewport the displayed view
     */
    public void setViewport(View viewport)
    {
        this.viewport = viewport;
    }

    @Override
    public void setSurfaceDimensions2(Rect surfaceRect)
    {
        // The GL viewport is the View's visible rectangle on screen, which must lie inside the
        // surface, rather than the whole surface.
        log.assertNotNull(viewport, "viewportView is not set");
        Rect vp = new Rect();
        this.viewport.getGlobalVisibleRect(vp);
        log.assertTrue(surfaceRect.contains(vp), "setSurfaceDimensions() viewport ", vp, " not within ", surfaceRect);
        super.setSurfaceDimensions2(vp);
        // Setting targetZoom as well keeps drawFrame from replacing this zoom with an older
        // target.
        targetZoom = 2.0f;
        setZoom(targetZoom);
    }

    @Override
    public void applyClearColor()
    {
        // Uses the stored colour instead of the base class's black; SurfaceRenderer calls this
        // whenever it initialises the renderer.
        GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
    }
}
