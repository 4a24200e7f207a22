/*
 * Parses one purchase's JSON and keeps it with its signature. Absent fields give empty strings or
 * zero through the opt accessors, so only malformed JSON throws JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private static final Logger log = new Logger(PurchaseData.class);

    private String json;
    private String orderId;
    private String packageName;
    private String productId;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String token;
    private String signature;

    public PurchaseData(String p_iappurchase, String p_signature) throws JSONException {
        json = p_iappurchase;
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        productId = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // falls back to "purchaseToken" when "token" is absent
        token = o.optString("token", o.optString("purchaseToken"));
        signature = p_signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() { return productId;}

    public long getPurchaseTime() { return purchaseTime; }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() { return super.toString(); }
}
