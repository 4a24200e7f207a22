// Stand-in for Google Play Services Analytics' transaction hit builder: ab product name,
// ac product key, c revenue, ad currency, d quantity.
package com.google.android.gms.analytics;

public class o extends HitBuilder {
    public o() {
        super("transaction");
    }

    public o ab(String name) {
        fields.put("name", name);
        return this;
    }

    public o ac(String key) {
        fields.put("key", key);
        return this;
    }

    public o ad(String currency) {
        fields.put("currency", currency);
        return this;
    }

    public o c(double revenue) {
        fields.put("revenue", Double.toString(revenue));
        return this;
    }

    public o d(long quantity) {
        fields.put("quantity", Long.toString(quantity));
        return this;
    }
}
