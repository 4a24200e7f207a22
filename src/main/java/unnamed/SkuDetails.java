/*
 * Parses one product-detail JSON entry. Absent fields become empty strings or zero rather than
 * errors, so only malformed JSON throws; toString prints the raw JSON.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private static final Logger log = new Logger(SkuDetails.class);

    private String json;
    private String productId;
    private String type;
    private String price;
    private String title;
    private String description;
    private long priceAmountMicros;
    private String priceCurrencyCode;

    public SkuDetails(String p_jsonDetails) throws JSONException {
        json = p_jsonDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");

        // Price in millionths of a currency unit, so 1990000 means 1.99 in the currency code read
        // below.
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() { return price; }

    public String getDescription() { return description; }

    @Override
    public String toString() {
        return "sdetail " + json;
    }
}
