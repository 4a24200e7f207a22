/*
 * Holds a product entry with its SKU and payload; toString prints type, SKU and the payload in
 * double quotes, so a payload abc appears as "abc".
 */
package unnamed;

public class ItemInfo {
    public final ProductEntry type;
    public final String sku;
    public final String payload;

    public ItemInfo(ProductEntry p_type, String p_sku, String p_payload)  {
        type=p_type; sku=p_sku; payload=p_payload;
    }

    @Override
    public String toString() {
        return type +  " " + sku + " \"" + payload +"\"";
    }
}
