// Stand-in for Google Play Services Analytics' screen-view hit builder (dimensions only).
package com.google.android.gms.analytics;

public class p extends HitBuilder {
    public p() {
        super("screenview");
    }
}
