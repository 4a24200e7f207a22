package unnamed;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Manages Admob interstitials. Client only needs to keep a reference to the
 * manager and call showAd as needed.
 */
public class InterstitialAdManager {
    private static final Logger log = new Logger(InterstitialAdManager.class);
    private final Activity activity;

    private InterstitialAd interstitial = null;
    private boolean loadPending = false;

    public InterstitialAdManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Begins loading an ad if one is not already loading or loaded.
     */
    public synchronized void loadAd() {
        if (isAdLoadingOrLoaded()) {
            return;
        }
        reset();
        loadPending = true;
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(AppConstants.INTERSTITIAL_AD_UNIT_ID.getValue());
        AdRequest adRequest = AdRequestFactory.create();
        interstitial.loadAd(adRequest);
        // Listener is tied to this exact ad so callbacks from a replaced ad can be told apart in
        // onAdLoaded.
        interstitial.setAdListener(new InterstitialAdListener(this, interstitial));
    }

    // synced by caller
    private boolean isAdLoadingOrLoaded() {
        return loadPending || isAdLoaded();
    }

    // synced by caller
    private boolean isAdLoaded() {
        return interstitial != null && interstitial.isLoaded();
    }

    /**
     * Also called from the failure callback, which makes the next loadAd or isAdReady start over.
     */
    final synchronized void reset() {
        loadPending = false;
        interstitial = null;
    }

    // callback when an ad has loaded; ignores ads other than the current one
    final synchronized void onAdLoaded(InterstitialAd ad) {
        if (ad != interstitial) {
            log.warn("aR ad != ", interstitial);
        } else {
            log.checkTrue(interstitial.isLoaded(), "aR not ready?");
            loadPending = false;
        }
    }

    /**
     * Has the side effect of starting a load when idle, so polling this keeps an ad warming up.
     */
    public synchronized boolean isAdReady() {
        if (!isAdLoadingOrLoaded()) {
            loadAd();
        }
        return isAdLoaded();
    }

    /**
     * After showing, the used ad is dropped and the next one requested at once.
     */
    public synchronized boolean showAd() {
        if (isAdReady()) {
            interstitial.show();
            reset();
            loadAd();
            return true;
        }
        return false;
    }

}
