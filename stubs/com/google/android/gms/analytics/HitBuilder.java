// Stand-in for Google Play Services Analytics' hit builders: the common part of l, o, p and q,
// which collect a hit's fields and custom dimensions (b) into the map that ii() returns.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilder {
    final Map<String, String> fields = new HashMap<String, String>();

    HitBuilder(String hitType) {
        // Plain keys here; Play Services hit maps use keys such as &t.
        fields.put("type", hitType);
    }

    public void b(int dimensionIndex, String value) {
        fields.put("dimension" + dimensionIndex, value);
    }

    public Map<String, String> ii() {
        return new HashMap<String, String>(fields);
    }
}
