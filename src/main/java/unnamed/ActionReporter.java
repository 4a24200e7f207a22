/*
 * Turns a packed 64-bit value into reward actions by unpacking a 16-bit action code and a 48-bit
 * location hash, then acting on the code's main byte and sub byte only when a stored id is
 * present. Main code 2 sets a registry flag and completes an achievement, while main code 3 and
 * sub codes 1 to 5 each build a product report. Reports go into a HashMap held in the registry,
 * and the signature is written there afterwards. If that registry entry is not a HashMap, a report
 * is dropped with an error log.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ActionReporter {
    private static final Logger log = new Logger(ActionReporter.class);


    // the top 16 bits of p_locActionCode hold the action code, the lower 48 bits the location hash
    public static void reportAction(long p_locActionCode, String p_sig, String p_oid) {
        // The mask is needed because >> copies the sign bit, and ActionCode rejects anything above
        // 16 bits. Example: 0x0203000000001234L gives action code 0x0203 (main 3, sub 2) and
        // location hash 0x1234.
        final int actionCode = (int) ((p_locActionCode >> 48) & 0xFFFF);
        final long locHash = p_locActionCode & 0xFFFFFFFFFFFFL;

        final String stoid = StringUtil.getStoredId();
        // Without a stored id nothing happens at all, not even the signature write at the end.
        if ( !StringUtil.isEmptyString(stoid) ) {
            final ActionCode actionCodeWrapper = ActionCode.fromCode(actionCode);
            // The main-code and sub-code switches are independent, so one code can queue two
            // reports. For example, main 3 with sub 5 queues a full-game report and then a
            // two-item report.
            switch(actionCodeWrapper.getMainCode()) {
                case 2:
                    Registry.put(9050831016368161589L, true);
                    GameAchievement.FIND_EE.markCompleted();
                    break;
                case 3:
                    sendActionReport(p_sig, actionCode, locHash, p_oid, Arrays.asList(ProductEntry.fullGame));
                    break;
            }
            switch(actionCodeWrapper.getSubCode()) {
                case 1:
                    sendActionReport(p_sig, actionCode, locHash, p_oid, Arrays.asList(ProductEntry.silverPack300));
                    break;
                case 2:
                    sendActionReport(p_sig, actionCode, locHash, p_oid, Arrays.asList(ProductEntry.silverPack1500));
                    break;
                case 3:
                    sendActionReport(p_sig, actionCode, locHash, p_oid, Arrays.asList(ProductEntry.goldPack30));
                    break;
                case 4:
                    sendActionReport(p_sig, actionCode, locHash, p_oid, Arrays.asList(ProductEntry.goldPack230));
                    break;
                case 5:
                    sendActionReport(p_sig, actionCode, locHash, p_oid, Arrays.asList(ProductEntry.silverPack1500, ProductEntry.goldPack230));
                    break;
            }
            Object storeNode = Registry.get(5318746713677408262L);
            if ( storeNode instanceof HashMap ) {
                @SuppressWarnings("unchecked") final HashMap<Long,Object> storeNodeMap = (HashMap<Long,Object>) storeNode;
                // Key 5 of the store node map gets the signature after any reports were queued.
                storeNodeMap.put(5L, p_sig);
            }
        }

    }


    @SuppressWarnings("SameParameterValue")
    private static void sendActionReport(final String p_sig, int p_actionCode, long p_locHash, final String p_oid, final List<ProductEntry> p_items) {
        // Each report gets a fresh id made of a fixed prefix plus a random long in hex.
        final String toid = "LWPC1_"+Long.toHexString(SecureRandomSource.nextLong());
        Object storeNode = Registry.get(5318746713677408262L);
        StringBuilder boundItemsNames = new StringBuilder();
        for (ProductEntry item : p_items) {
            // Item keys are joined with a bar and no leading separator, so two items give
            // first|second.
            if ( boundItemsNames.length() > 0 ) {
                boundItemsNames.append("|");
            }
            boundItemsNames.append(item.getKey());
        }
        if ( storeNode instanceof HashMap ) {
            @SuppressWarnings("unchecked")
            final HashMap<Long,Object> storeNodeMap = (HashMap<Long,Object>) storeNode;
            final Map<String, String> payloadMap = new HashMap<>();
            payloadMap.put("i", "p");
            payloadMap.put("k", boundItemsNames.toString());
            payloadMap.put("pc", p_sig);
            payloadMap.put("pca", Integer.toHexString(p_actionCode));
            payloadMap.put("pcs", p_oid);
            payloadMap.put("t", StringUtil.formatHex16(p_locHash));
            // The message is a two-element array of id and payload. It is stored under key 6,
            // where HashMap.put replaces any earlier message, so with two reports in one call only
            // the second remains.
            final Object[] message = {toid, payloadMap};
            storeNodeMap.put(6L, message);
        } else {
            log.error("dPA wtf?");
        }
    }


}
