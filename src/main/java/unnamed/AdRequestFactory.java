/*
 * create builds a bare AdRequest; the instance keeps no state: the constructor stores none of its
 * arguments, hasVisibleAd always returns false, refreshAd does nothing and destroyAd only empties
 * the container.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds ad requests, and keeps the store's banner slot. No ad network answers (ads load nothing),
 * so the banner is never filled: the slot stays empty and no "shown" message is sent.
 */
public class AdRequestFactory {

    public static AdRequest create() {
        return new AdRequest();
    }

    AdRequestFactory(Activity activity, ViewGroup container, int heightDp, BattleReceiver handler, int shownMessage) {
    }

    boolean hasVisibleAd(ViewGroup container) {
        return false;
    }

    void refreshAd() {
    }

    void destroyAd(ViewGroup container) {
        // Removes every child view, whatever added it.
        container.removeAllViews();
    }
}
