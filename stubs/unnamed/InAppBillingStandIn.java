// Stand-in for the Play Store's in-app billing service (no store on this host): it lists the
// products it is asked for, every purchase flow it starts ends unpaid (cancelled by the user), and
// it owns nothing until a test records a purchase with recordPurchase. Bundle keys are the app's
// own AppConstants names. The start's launch (MapRun) registers it as the service that the billing
// client's bindService reaches, as a phone's store app provides its service.
package unnamed;

import android.os.Binder;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingStandIn extends Binder implements BillingService {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_NOT_OWNED = 8;

    /** Owned purchases by token: purchase data JSON, its signature and the sku. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    /** Test use only: records that the user owns sku, as a completed purchase would. */
    public synchronized void recordPurchase(String packageName, String sku, String orderId, String signature) {
        try {
            String token = "token-" + orderId;
            JSONObject o = new JSONObject();
            o.put("orderId", orderId);
            o.put("packageName", packageName);
            o.put("productId", sku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            o.put("purchaseToken", token);
            owned.put(token, new String[] {o.toString(), signature, sku});
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only version 3 is supported here, unlike the Play Store, which also answers OK for later
        // API versions.
        return apiVersion == 3 ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList(AppConstants.SKU_LIST.getValue());
        if (apiVersion != 3 || skus == null) {
            result.putInt(AppConstants.RESPONSE_CODE.getValue(), DEVELOPER_ERROR);
            return result;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            try {
                JSONObject o = new JSONObject();
                o.put("productId", sku);
                o.put("type", type);
                // The title is the sku itself and no price or description is given, unlike the
                // Play Store's product details.
                o.put("title", sku);
                details.add(o.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        result.putInt(AppConstants.RESPONSE_CODE.getValue(), OK);
        result.putStringArrayList(AppConstants.PURCHASE_DATA_LIST.getValue(), details);
        return result;
    }

    /** The flow starts and ends at once, unpaid: the user cancels it. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        // No BUY_INTENT is returned and the code is USER_CANCELED, unlike the Play Store, which
        // answers OK with a PendingIntent for its purchase screen.
        result.putInt(AppConstants.RESPONSE_CODE.getValue(), apiVersion == 3 ? USER_CANCELED : DEVELOPER_ERROR);
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        ArrayList<String> skus = new ArrayList<String>();
        // Type and continuation token are ignored: every recorded purchase is listed in one page,
        // whatever its product type.
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
            skus.add(purchase[2]);
        }
        result.putStringArrayList(AppConstants.ITEMS_PRESENT.getValue(), skus);
        result.putStringArrayList(AppConstants.OWNED_SKU_LIST.getValue(), data);
        result.putStringArrayList(AppConstants.OWNED_SIGNATURE_LIST.getValue(), signatures);
        result.putInt(AppConstants.RESPONSE_CODE.getValue(), apiVersion == 3 ? OK : DEVELOPER_ERROR);
        return result;
    }

    @Override
    public synchronized int consume(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }
}
