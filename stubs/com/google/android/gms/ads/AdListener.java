// Stand-in for Google Play Services Ads' AdListener: the callbacks an ad reports to, under the
// names its callers override (cY: ad loaded, db: ad event such as opened).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void cY() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void db() {
    }
}
