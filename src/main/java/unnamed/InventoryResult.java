/*
 * Holds an inventory query's response code, the requested SKUs and the details loaded for them;
 * InventoryQueryTask builds it and sends it to the receiver.
 */
package unnamed;

import java.util.List;

public class InventoryResult {
    public final BillingResponse response;
    public final List<String> skus;
    public final SkuDetailsMap details;
    public InventoryResult(BillingResponse p_response, List<String> p_skus, SkuDetailsMap p_details) {
        response = p_response;
        skus = p_skus;
        details = p_details;
    }
}
