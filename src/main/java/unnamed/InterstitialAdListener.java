/*
 * Ad listener tied to one InterstitialAd that forwards its callbacks to InterstitialAdManager.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

class InterstitialAdListener extends AdListener {
    final InterstitialAdManager manager;
    final InterstitialAd ad;

    InterstitialAdListener(InterstitialAdManager manager, InterstitialAd ad) {
        this.manager = manager;
        this.ad = ad;
    }

    /**
     * Passes its own ad so that the manager can ignore a replaced one.
     */
    @Override public void cY() {
        manager.onAdLoaded(ad);
    }

    /**
     * Resets so that the next loadAd starts over.
     */
    @Override public void onAdFailedToLoad(int errorCode) {
        manager.reset();
    }

    @Override public void db() {
        Analytics.trackEvent(AppConstants.AD_EVENT_CATEGORY, AppConstants.AD_EVENT_ACTION, null, 1);
    }
}
