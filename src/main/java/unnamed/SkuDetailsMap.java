/*
 * Indexes SKU details by product id. A later entry with the same id replaces the earlier one, and
 * getDetails returns null for an id never added.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class SkuDetailsMap {
    Map<String, SkuDetails> details = new HashMap<>();

    SkuDetailsMap() {
    }

    public SkuDetails getDetails(String p_productId) {
        return details.get(p_productId);
    }

    void addDetail(SkuDetails p_detail) {
        details.put(p_detail.getProductId(), p_detail);
    }


}
