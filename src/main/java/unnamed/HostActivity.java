/*
 * Base activity that keeps a stack of overlays over its base content and switches the GL renderer
 * along with them. showOverlay2 pushes an overlay: the new one records the overlay it covers as
 * its prior, and the first push also saves the surface's renderer. hideOverlay pops the top,
 * restoring the prior overlay or, when the stack empties, the saved renderer and the base content.
 * Lifecycle callbacks are forwarded to every registered overlay, and each resume/pause pair times
 * one play session whose seconds go to LifetimeStats. slideView animates views off or onto an edge
 * and keeps their enabled state in a view tag while they are out.
 */
package unnamed;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import java.util.ArrayList;

/**
 * The base of the game's activities: one-time static init, an overlay stack over the base
 * content, slide animations, play-session timing and analytics paths.
 */
public abstract class HostActivity extends FragmentActivity {
    // Run the static initializers exactly once per process.
    private static boolean initialized = false;

    /**
     * Built per instance with getClass(), so messages name the concrete subclass.
     */
    public final Logger log = new Logger(getClass());

    /** Base content, hidden while any overlay is shown and revealed when the last one closes. */
    private ViewGroup overlayContainer;
    /** Only overlays in this list may be shown; all of them get resume, pause and destroy calls. */
    private final ArrayList<Overlay> overlays = new ArrayList<Overlay>();
    /**
     * Top of the overlay stack, or null while the base content shows; overlays further down are
     * reached only through each overlay's prior link.
     */
    private Overlay currentOverlay = null;
    /** The renderer drawn before the first overlay opened, restored when the last one closes. */
    private BaseRenderer priorRenderer;

    /** Uptime when the current session started; 0 while none runs. */
    private long sessionStartTime = 0;
    /**
     * True before the first onStart and after each onStop; onStart sets it false.
     */
    private boolean stopped = true;

    /**
     * Loads the game tables (attacks, items, worlds) once per process, for an activity or an
     * alarm alike.
     */
    public static synchronized void start() {
        // Static and synchronized, so the check and set happen once for the whole process even
        // when several callers run start() at the same time.
        if (!initialized) {
            // Set first, so a throwing initializer is not run again.
            initialized = true;
            SwApplication.initializeCore();
        }
    }

    protected void setOverlayContainer(ViewGroup container) {
        // Without a container, showing and hiding overlays never changes the base content's
        // visibility.
        overlayContainer = container;
    }

    final void addOverlay(Overlay overlay) {
        // Called from the Overlay constructor. The list allows duplicates, so an overlay added
        // twice would get every lifecycle call twice.
        overlays.add(overlay);
    }

    /** The GL surface's renderer switch of this activity, if it draws one. */
    public SurfaceRenderer getSurface() {
        // Returns null by default; subclasses that draw with GL override it. With null, an overlay
        // that has a renderer fails the check in showOverlay2.
        return null;
    }

    /**
     * Shows the overlay over the current one (or over the base content), switching drawing to
     * its renderer if it has one.
     */
    public final synchronized void showOverlay2(Overlay overlay) {
        log.assertTrue(overlays.contains(overlay), "showOverlay ", overlay, " has not been added");
        if (currentOverlay == overlay) {
            log.warn("showOverlay already showing ", overlay);
            return;
        }
        SurfaceRenderer surface = getSurface();
        // Only the first overlay of a stack saves the surface's renderer; deeper overlays instead
        // remember the overlay they cover. As a result, priorRenderer always holds the renderer
        // drawn under the whole stack.
        if (currentOverlay != null) {
            overlay.setPriorOverlay(currentOverlay);
        } else if (surface != null) {
            log.assertNull(priorRenderer, "priorRenderer not null?");
            priorRenderer = surface.getRenderer();
        }

        // onShow runs before the overlay's renderer is read and before the overlay becomes
        // visible, so it can prepare both.
        overlay.onShow();

        BaseRenderer overlayRenderer = overlay.getRenderer();
        // An overlay with no renderer of its own leaves the one already drawing in place.
        if (overlayRenderer != null) {
            log.assertNotNull(surface, "overlay ", overlay, " has a renderer but ", this, " has no surface");
            surface.setRenderer(overlayRenderer);
        }

        // The new overlay is made visible before the old one is hidden, so no frame shows neither.
        overlay.setVisibility(View.VISIBLE);
        if (currentOverlay != null) {
            currentOverlay.onCovered();
            currentOverlay.setVisibility(View.INVISIBLE);
        } else if (overlayContainer != null) {
            overlayContainer.setVisibility(View.INVISIBLE);
        }
        // Updated last, after the covered overlay has received onCovered.
        currentOverlay = overlay;
    }

    /** Only the overlay on top may be hidden. */
    public final synchronized void hideOverlay(Overlay overlay) {
        log.assertTrue(overlays.contains(overlay), "hideOverlay ", overlay, " has not been added");
        // Hiding any overlay other than the top one would break the chain of prior links.
        log.assertTrue(currentOverlay == overlay, "hideOverlay ", currentOverlay, " != ", overlay);

        SurfaceRenderer surface = getSurface();
        Overlay prior = overlay.getPriorOverlay();
        // Going back to a prior overlay restores its renderer only if it has one. Emptying the
        // stack restores the saved renderer and clears it, so the next first show can save again.
        if (prior != null) {
            if (prior.getRenderer() != null) {
                surface.setRenderer(prior.getRenderer());
            }
        } else if (priorRenderer != null) {
            surface.setRenderer(priorRenderer);
            priorRenderer = null;
        }

        overlay.onHide();
        overlay.setVisibility(View.INVISIBLE);

        // Clearing the link lets this overlay later be shown fresh over whatever is on top at that
        // time.
        if (prior != null) {
            prior.onRevealed();
            prior.setVisibility(View.VISIBLE);
            currentOverlay = prior;
            overlay.setPriorOverlay(null);
        } else {
            // The stack is now empty: the base content returns, and subclasses learn of it through
            // onOverlayHidden.
            currentOverlay = null;
            if (overlayContainer != null) {
                overlayContainer.setVisibility(View.VISIBLE);
            }
            onOverlayHidden(overlay);
        }
    }

    /** Called when the last overlay of the stack was hidden. */
    public void onOverlayHidden(Overlay overlay) {
    }

    public boolean isOverlayVisible() {
        return currentOverlay != null;
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the game tables before any subclass setup that runs after super.onCreate.
        start();
        log.debug("onCreate pid ", android.os.Process.myPid());
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.debug("onResume");
        // Each onResume starts a session and the matching onPause ends it; two resumes with no
        // pause between them would trip the check in startSession.
        startSession();
        for (Overlay overlay : overlays) {
            overlay.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        log.debug("onPause");
        endSession();
        for (Overlay overlay : overlays) {
            overlay.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log.debug("onDestroy");
        for (Overlay overlay : overlays) {
            overlay.onDestroy();
        }
    }

    /** The overlay on top gets the back press first. */
    @Override
    public void onBackPressed() {
        // If no overlay shows, or the top overlay does not use the press, the normal back handling
        // runs.
        if (currentOverlay != null && currentOverlay.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private void startSession() {
        log.assertTrue(sessionStartTime == 0, "startSession with a session running");
        // Uptime does not advance while the device is in deep sleep, so a session counts only
        // awake time.
        sessionStartTime = SystemClock.uptimeMillis();
    }

    /** Whole seconds of the current session; sessions under 5 seconds count as 0. */
    public synchronized int getSessionInfo() {
        if (sessionStartTime == 0) {
            return 0;
        }
        // The time is rounded to the nearest second before the 5-second floor applies: 4.4 s gives
        // 4 and then 0, 4.6 s gives 5, and 12.5 s gives 13.
        int sessionSeconds = (int) Math.round((SystemClock.uptimeMillis() - sessionStartTime) / 1000.0);
        return sessionSeconds >= 5 ? sessionSeconds : 0;
    }

    private synchronized void endSession() {
        log.assertTrue(sessionStartTime != 0, "endSession with no session running");
        // Reuses getSessionInfo, so sessions under 5 seconds add nothing. Zeroing the start
        // afterwards lets the next startSession pass its check.
        int sessionSeconds = getSessionInfo();
        if (sessionSeconds > 0) {
            LifetimeStats.addPlaySeconds(sessionSeconds);
        }
        sessionStartTime = 0;
    }

    /** Slides several views in or out together. */
    public void slideViews(View[] views, SlideEdge edge, boolean in, int durationMs) {
        for (View view : views) {
            slideView(view, edge, in, durationMs);
        }
    }

    /**
     * Slides a view in from or out to the given edge. A view sliding out is disabled first, its
     * enabled state saved so that sliding back in restores it.
     */
    public void slideView(View view, SlideEdge edge, boolean in, int durationMs) {
        // The view's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // A stale slide-out of a view already hidden would overwrite its saved state.
        if (!in && view.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation anim = null;
        int dist;
        // The distance is the view's size plus its margin on that edge, so the view travels fully
        // past the edge. For example, a view 120 px high with a 10 px top margin slides in on TOP
        // from -130 to 0. The animation moves only the drawing, not the layout position.
        switch (edge) {
            case TOP:
                dist = view.getHeight() + params.topMargin;
                anim = in ? new TranslateAnimation(0, 0, -dist, 0) : new TranslateAnimation(0, 0, 0, -dist);
                break;
            case BOTTOM:
                dist = view.getHeight() + params.bottomMargin;
                anim = in ? new TranslateAnimation(0, 0, dist, 0) : new TranslateAnimation(0, 0, 0, dist);
                break;
            case LEFT:
                dist = view.getWidth() + params.leftMargin;
                anim = in ? new TranslateAnimation(-dist, 0, 0, 0) : new TranslateAnimation(0, -dist, 0, 0);
                break;
            case RIGHT:
                dist = view.getWidth() + params.rightMargin;
                anim = in ? new TranslateAnimation(dist, 0, 0, 0) : new TranslateAnimation(0, dist, 0, 0);
                break;
        }
        if (in) {
            Object saved = view.getTag(R.id.save_enabled_tag);
            // A view with no saved state counts as enabled.
            view.setEnabled(saved == null || Boolean.TRUE.equals(saved));
            // The view is made enabled and visible before the animation starts, so it is drawn
            // during the slide in.
            view.setVisibility(View.VISIBLE);
        } else {
            // Saved before disabling, or the saved value would always be disabled.
            setViewEnabledLook(view, view.isEnabled());
            view.setEnabled(false);
        }
        anim.setDuration(durationMs);
        anim.setAnimationListener(new SlideAnimationListener(in, view));
        // A factor of 1.0 makes the motion start slowly and speed up toward the end.
        anim.setInterpolator(new AccelerateInterpolator(1.0f));
        view.startAnimation(anim);
    }

    /**
     * Saves the enabled state a view is to show, so that a slide back in restores it rather than
     * the state it had when it slid out.
     */
    public void setViewEnabledLook(View view, boolean enabled) {
        // Changes only the saved tag, not the view's current enabled state; on a view that has
        // slid out, it sets the state the view comes back with.
        view.setTag(R.id.save_enabled_tag, Boolean.valueOf(enabled));
    }

    /** Sends an analytics screen path such as "maps/rateGame/ok". */
    public void logMessage(String path) {
        // Passes the path to Analytics.sendScreen unchanged.
        Analytics.sendScreen(path);
    }
}
