package com.garvinex.swords.views;

import android.view.View;

/**
 * Handler for social sharing events.
 *
 */
public interface ShareListener {
    /**
     * Button tap occurred.
     * @param v the view that was clicked
     * @param shareTarget the target to share to
     */
    void onShare(View v, ShareTarget shareTarget);
}
