// Stand-in for Google Play Services Analytics' item hit builder: ae sku, af store, d price,
// ag currency.
package com.google.android.gms.analytics;

public class q extends HitBuilder {
    public q() {
        super("item");
    }

    public q ae(String sku) {
        fields.put("sku", sku);
        return this;
    }

    public q af(String store) {
        fields.put("store", store);
        return this;
    }

    public q ag(String currency) {
        fields.put("currency", currency);
        return this;
    }

    public q d(double price) {
        fields.put("price", Double.toString(price));
        return this;
    }
}
