/*
 * Worker body for queryInventoryAsync. It lists owned purchases, loads SKU details when refresh is
 * set, and sends one InventoryResult to the receiver with first argument 5. Failures become a
 * response code in that result, and the finally block clears the client's running flag even if
 * sending throws, so a later query can start.
 */
package unnamed;

import android.os.RemoteException;

import java.util.List;

import org.json.JSONException;

class InventoryQueryTask implements Runnable {
    final BillingServiceClient billing;
    final boolean refresh;
    final List skus;
    final BattleReceiver listener;

    InventoryQueryTask(BillingServiceClient p_billing, boolean p_refresh, List p_skus, BattleReceiver p_receiver) {
        billing = p_billing;
        refresh = p_refresh;
        skus = p_skus;
        listener = p_receiver;
    }


    @Override
    public void run()
    {
        try
        {
            // Starts at 103 and changes only when an exception is caught, so a query that
            // completes reports 103.
            BillingResponse responseWrapper = BillingResponse.fromCode(103);
            SkuDetailsMap skuDetailMap = new SkuDetailsMap();
            try {
                int response = billing.fetchPurchases();

                // Fetch results 0 and 112 both let the query go on. Any other code ends it through
                // a ResponseException carrying that code.
                if (response != 0 && response != 112) {
                    throw new ResponseException(response, "bb50");
                }

                if (refresh) {
                    billing.querySkuDetails(skuDetailMap, skus);
                }
            } catch (RemoteException e) {
                responseWrapper = BillingResponse.fromCode(110);
            } catch (JSONException e) {
                responseWrapper = BillingResponse.fromCode(104);
            } catch (ResponseException e) {
                responseWrapper = e.getResponse();
            } catch(IllegalStateException e) {
                BillingServiceClient.log.warn("bb10 ", e);
                responseWrapper = BillingResponse.fromCode(114);
            }
            listener.send(5, 0, new InventoryResult(responseWrapper, skus, skuDetailMap));
        } finally {
            // allow the next inventory query to start
            billing.checkRunning.set(false);
        }

    }
}
