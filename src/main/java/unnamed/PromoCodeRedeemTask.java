/*
 * Runnable that redeems one promo code. It fetches a signed id for the code together with a fresh
 * random dcode. On success it stores the code and dcode in a registry map under that id; on
 * failure it sends message 8 to the store's uiHandler with a string resource that describes the
 * failure.
 */
package unnamed;

import com.garvinex.swords.R;

import java.util.HashMap;

class PromoCodeRedeemTask implements Runnable {
    final StoreScreen store;
    final String promoCode;
    final HashMap params;
    PromoCodeRedeemTask(StoreScreen store, String promoCode, HashMap params) {
        this.store = store;
        this.promoCode = promoCode;
        this.params = params;
    }
    @Override
    public void run() {
        // random 32-bit value, printed as 8 hex digits
        String dcode = StringUtil.format("%08x", SecureRandomSource.nextInt());
        long id = -1L;
        // Starts at the store-not-available string and is set to 0 only after fetchSignedId
        // returns, so 0 means success.
        int errorResId = R.string.garvinex_store_not_available;
        try {
            id = SignedDataClient.fetchSignedId(promoCode, dcode, params);
            errorResId = 0;
        } catch (CodedException e) {
            switch (e.reason) {
                case CLIENT_NOT_CONNECTED:
                    errorResId = R.string.promo_code_must_be_online;
                    break;
                case SERVER_UNREACHABLE:
                case SERVER_BAD_RESPONSE:
                    // An unreachable server or a bad response keeps the store-not-available
                    // string.
                    break;
                case SIG_VERIFY_FAILED:
                    StoreScreen.log.wtf("wtf? ", e.reason);
                    break;
                default:
                    StoreScreen.log.wtf("TODO ", e.reason);
                    break;
            }
            // obj is null on this path, while the result-code path passes the promo code.
            store.uiHandler.send(8, errorResId, null);
        } catch (ResultCodeException e) {
            switch (e.code) {
                case ALREADY_USED:
                    errorResId = R.string.promo_code_X_already_used;
                    break;
                case EXPIRED:
                    errorResId = R.string.promo_code_X_expired;
                    break;
                case UNKNOWN:
                case WRONG_DCODE:
                    errorResId = R.string.promo_code_X_invalid;
                    break;
                default:
                    errorResId = R.string.promo_code_X_invalid;
                    StoreScreen.log.wtf("TODO ", e.code);
                    break;
            }
            store.uiHandler.send(8, errorResId, promoCode);
        }
        // Each catch leaves errorResId non-zero, so a failed code is never recorded; on success
        // this task sends no uiHandler message.
        if (errorResId == 0) {
            ((HashMap) Registry.get(-4290211327286707713L)).put(id, new String[]{promoCode, dcode});
        }
    }
}
