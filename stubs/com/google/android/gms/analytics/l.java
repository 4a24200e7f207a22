// Stand-in for Google Play Services Analytics' event hit builder: X category, Y action, Z label.
package com.google.android.gms.analytics;

public class l extends HitBuilder {
    public l() {
        super("event");
    }

    public l X(String category) {
        fields.put("category", category);
        return this;
    }

    public l Y(String action) {
        fields.put("action", action);
        return this;
    }

    public l Z(String label) {
        fields.put("label", label);
        return this;
    }
}
