package com.garvinex.swords.views.autoscale;

/**
 * Invoked after a fade completes.
 */
public interface FadeDoneListener {
    /**
     * fadeOut is true when the fade ended below a fraction of 0.01 and the view was made
     * invisible.
     */
    public void onFadeDone(boolean fadeOut);
}
