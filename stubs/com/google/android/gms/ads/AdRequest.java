// Stand-in for Google Play Services Ads' AdRequest: an ad request carries nothing here, since no ad
// network is reachable.
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code given to AdListener.onAdFailedToLoad when the network has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;
}
