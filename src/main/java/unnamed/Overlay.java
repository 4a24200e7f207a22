/*
 * Each overlay inflates its own view into a container of the activity, starts invisible and
 * registers itself with the HostActivity. The activity then drives its visibility, its prior link
 * and its lifecycle calls. The hook methods are empty, so subclasses override only the ones they
 * need.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * A screen shown over the base content of a HostActivity: its layout (getLayoutId) is inflated
 * into the activity's container view, hidden until HostActivity.showOverlay2 shows it. Overlays
 * stack: one shown over another covers it, and hiding the top one reveals the one below.
 */
public abstract class Overlay {
    protected final HostActivity activity;
    private final View view;
    /**
     * Set by HostActivity to the overlay this one covers, and cleared when this one is hidden.
     */
    private Overlay priorOverlay;

    public Overlay(HostActivity activity, int containerId) {
        this.activity = activity;
        // containerId must name a ViewGroup already in the activity's content, so the content view
        // has to be set before any overlay is built.
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        // getLayoutId is called from this constructor, before subclass fields are initialized, so
        // it must not depend on them. Inflating against the container without attaching gives the
        // view layout params for that container.
        view = activity.getLayoutInflater().inflate(getLayoutId(), container, false);
        view.setVisibility(View.INVISIBLE);
        container.addView(view);
        // Registering makes the overlay acceptable to showOverlay2 and brings it the activity's
        // resume, pause and destroy calls.
        activity.addOverlay(this);
    }

    protected abstract int getLayoutId();

    /** The renderer to draw while this overlay is shown, or null to keep the current one. */
    public BaseRenderer getRenderer() {
        return null;
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    /** Another overlay was shown over this one. */
    protected void onCovered() {
    }

    /** The overlay over this one was hidden. */
    protected void onRevealed() {
    }

    /** Handles a back press while shown; true when it was used up here. */
    public boolean onBackPressed() {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public View findViewById(int id) {
        // Searches only within this overlay's own view.
        return view.findViewById(id);
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    public boolean isShown() {
        // Checks only this view's own visibility, not whether its parents are visible.
        return view.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        // Valid only while this overlay is on top of the stack.
        activity.hideOverlay(this);
    }

    Overlay getPriorOverlay() {
        return priorOverlay;
    }

    void setPriorOverlay(Overlay prior) {
        priorOverlay = prior;
    }
}
