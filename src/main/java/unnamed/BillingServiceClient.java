/*
 * Client for a billing service reached through an Android service binding. connect binds, and a
 * ServiceConnectionHandler later fills in or clears the service field, so the methods copy that
 * field into a local before using it. Purchases are launched on the caller's activity, consumed by
 * token, and listed page by page, with each owned purchase handed to the GoogleBillingStore
 * listener to verify and consume. Inventory queries run on a worker thread, and an atomic flag
 * lets only one run at a time. Failures become integer response codes wrapped in BillingResponse
 * or ResponseException, with 0 meaning success.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garvinex.swords.SwApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class BillingServiceClient {
    static final Logger log = new Logger(BillingServiceClient.class);

    /**
     * Bundle keys are read from AppConstants once, at class load.
     */
    private static final String itemsPresentKey = AppConstants.ITEMS_PRESENT.getValue();
    private static final String responseCodeKey = AppConstants.RESPONSE_CODE.getValue();
    private static final String buyIntentKey = AppConstants.BUY_INTENT.getValue();
    private static final String signaturesKey = AppConstants.SIGNATURES.getValue();
    private static final String purchaseListKey = AppConstants.PURCHASE_LIST.getValue();
    private static final String purchaseDataListKey = AppConstants.PURCHASE_DATA_LIST.getValue();
    private static final String ownedSkuListKey = AppConstants.OWNED_SKU_LIST.getValue();
    private static final String continuationTokenKey = AppConstants.CONTINUATION_TOKEN.getValue();
    private static final String ownedSignatureListKey = AppConstants.OWNED_SIGNATURE_LIST.getValue();
    static final String itemTypeKey = AppConstants.ITEM_TYPE.getValue();
    private static final String continuationKey = AppConstants.CONTINUATION.getValue();
    private static final String skuListKey = AppConstants.SKU_LIST.getValue();

    /**
     * Written by ServiceConnectionHandler from the binding callbacks; it is null until the service
     * connects and again after it is lost.
     */
    BillingService service;
    private final GoogleBillingStore listener;

    private ServiceConnection connection;
    /**
     * True from connect until disconnect. checkBound tests only this flag, not whether a service
     * has arrived.
     */
    private boolean bound = false;
    // set when the service connection was lost
    boolean disconnected = false;
    // guards against concurrent inventory queries
    final AtomicBoolean checkRunning = new AtomicBoolean(false);

    /**
     * Application context taken when the client is built; it is used for binding and supplies the
     * package name passed to every service call.
     */
    final Context mContext = SwApplication.getContext();


    public BillingServiceClient(GoogleBillingStore p_listener) {
        listener = p_listener;
    }

    /**
     * Rebinds only when the connection was lost and no service is held; otherwise it does nothing.
     * disconnect has to run first because connect throws while bound is set.
     */
    public synchronized void reconnect(BattleReceiver p_receiver) {
        String serviceConnectionErr = "st38";
        if ( service == null && disconnected ) {
            log.warn(serviceConnectionErr);
            disconnect();
            connect(p_receiver);
        }
    }

    /**
     * Throws IllegalStateException if called again without disconnect in between. Binding
     * completes asynchronously, so service stays null until the handler's connected callback runs.
     */
    public synchronized void connect(BattleReceiver p_receiver) {
        if (bound) throw new IllegalStateException("st15");
        bound = true;
        disconnected = false;
        log.assertNotNull(p_receiver, "null?");
        log.debug("st16");
        connection = new ServiceConnectionHandler(this, p_receiver);
        Intent intent = new Intent(AppConstants.BILLING_SERVICE_ACTION.getValue());
        intent.setPackage(AppConstants.BILLING_SERVICE_PACKAGE.getValue());
        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clears bound even when no connection exists, so a later connect is allowed. Unbinding and
     * resetting the service happen only when a connection object is held.
     */
    public synchronized void disconnect() {
        log.debug("st19");

        bound = false;
        if( connection != null ) {
            log.debug("st20");
            if (mContext != null) {
                mContext.unbindService(connection);
            }
            connection = null;
            service = null;
            disconnected = false;
        }
    }

    /**
     * A null bundle gives 6 and a missing key counts as 0 (success). Integer and Long values come
     * back as int, and any other type throws RuntimeException.
     */
    private int extractResponseCode(Bundle response) {
        if ( response == null ) {
            log.warn("p24");
            return 6;
        }

        Object responseCode = response.get(BillingServiceClient.responseCodeKey);
        if ( responseCode == null ) {
            return 0;
        } else if ( responseCode instanceof Integer ) {
            return (Integer) responseCode;
        } else if ( responseCode instanceof Long ) {
            return (int) ((Long) responseCode).longValue();
        } else {
            log.errorSilent("p14");
            throw new RuntimeException("p14");
        }
    }


    public void queryInventoryAsync(final boolean p_withSkuDetails, final List<String> p_moreSkus, final BattleReceiver p_listener) {
        // getAndSet claims the flag atomically, so a call made while a query runs is ignored and
        // its listener gets no reply. The task clears the flag in its finally block.
        if ( checkRunning.getAndSet(true) ) {
            log.debug("qIA running");
        } else {
            final Thread checkThread = new Thread(new InventoryQueryTask(this, p_withSkuDetails, p_moreSkus, p_listener));
            checkThread.start();
        }
    }

    /**
     * Consumes a purchase by its token at API version 3 and needs connect to have run. A null or
     * empty token throws code 109, a missing service 114, and a remote failure 110; any nonzero
     * service result is thrown with that code.
     */
    public void consumePurchase(final PurchaseData p_iltext) throws ResponseException
    {
        checkBound();
        try {
            final String tokenTarget = p_iltext.getToken();
            final String skutarget = p_iltext.getProductId();
            if (tokenTarget == null || tokenTarget.equals("")) {
                log.errorSilent("p10");
                throw new ResponseException(109, "p10");
            }
            BillingService mService = this.service;
            if ( mService == null ) {
                throw new ResponseException(114, "bb07");
            }

            final int result = mService.consume(3, mContext.getPackageName(), tokenTarget);
            if ( result != 0) {
                throw new ResponseException(result, "p11");
            }
        } catch (RemoteException e) {
            throw new ResponseException(110, "p12", e);
        }
    }

    /**
     * Throws IllegalStateException when the client is not bound.
     */
    private void checkBound() {
        if ( !bound )
        {
            final String string = "p13";
            log.info(string);
            throw new IllegalStateException(string);
        }
    }

    /**
     * Requires a bound client. Returns 114 without a service, the service's own code when it
     * declines, 105 when the intent cannot be sent, and 110 on a remote error.
     */
    public synchronized BillingResponse launchPurchaseFlow(Activity act, String itemId, int requestCode, String developerPayload)
    {
        checkBound();
        BillingService mService = this.service;
        BillingResponse response = null;
        if ( mService == null ) {
            final String bbReconnect = "bb20";
            log.warnSilent(bbReconnect);
            response = BillingResponse.fromCode(114);
        } else {
            final String itemType = itemTypeKey;
            response = BillingResponse.fromCode(111);
            try {
                Bundle response2 = mService.getBuyIntent(3, mContext.getPackageName(), itemId, itemType, developerPayload);
                final int code = extractResponseCode(response2);
                if (code == 0) {
                    PendingIntent pendingBuyIntent = response2.getParcelable(BillingServiceClient.buyIntentKey);
                    log.assertNotNull(pendingBuyIntent, "p02");
                    // The pending intent is started for a result on requestCode, so the purchase
                    // outcome arrives later through the activity's result callback.
                    act.startIntentSenderForResult(pendingBuyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    response = null;
                } else {
                    log.warnSilent("p01 " + code);
                    response = BillingResponse.fromCode(code);
                }
            } catch (IntentSender.SendIntentException e) {
                log.errorSilent("p03 ", e);
                response = BillingResponse.fromCode(105);
            } catch(RemoteException e) {
                log.warnSilent("p04 ", e);
                response = BillingResponse.fromCode(110);
            }
            // A successful launch leaves response null here, so it is reported as code 119.
            if ( response == null ) {
                response = BillingResponse.fromCode(119);
            }
        }
        return response;
    }


    final int fetchPurchases() throws RemoteException
    {
        // Makes blocking remote calls, so it warns when run on the main thread. Returns 0 once
        // every page is read, the service's code on a failed page, and 104 when a page lacks a
        // required key or holds bad JSON.
        log.warnIf(SwApplication.isOnMainThread(), "qP on UI");
        String continuationToken = null;
        Bundle ownedItems;
        int result;
        do {
            // The service is re-read for each page, and 114 is returned if the connection dropped
            // between pages. Purchases handed to the listener on earlier pages stay handed over.
            BillingService mService = this.service;
            if ( mService == null ) {
                return 114;
            }
            ownedItems = mService.getPurchases(3, mContext.getPackageName(), itemTypeKey, continuationToken);
            result = extractResponseCode(ownedItems);
            if ( result != 0 ) {
                return result;
            } else if ( !ownedItems.containsKey(itemsPresentKey) || !ownedItems.containsKey(ownedSkuListKey) || !ownedItems.containsKey(ownedSignatureListKey) ) {
                log.errorSilent("p18");
                return 104;
            } else {
                // The list under ownedSkuListKey is parsed as purchase JSON and paired by index
                // with the signature list; the loop runs over the first list's size.
                ArrayList<String> purchaseJsonsA = ownedItems.getStringArrayList(ownedSkuListKey);
                ArrayList<String> signaturesA = ownedItems.getStringArrayList(ownedSignatureListKey);
                try {
                    for (int i = 0; i < purchaseJsonsA.size(); i++) {
                        String purchaseDataJson = purchaseJsonsA.get(i);
                        String signature = signaturesA.get(i);
                        PurchaseData purchaseData = new PurchaseData(purchaseDataJson, signature);
                        final ProductEntry mappedItem = ProductEntry.findByName(purchaseData.getProductId());
                        // A purchase is skipped only when its product is known, hidden and its
                        // promo was shown. Unknown products are still passed on.
                        if (mappedItem == null || !mappedItem.isHidden() || !mappedItem.wasPromoShown()) {
                            listener.verifyAndConsume(purchaseDataJson, signature);
                        }
                    }
                } catch(JSONException e) {
                    log.info("bc failed ", e);
                    return 104;
                }
                // A missing or empty continuation token ends the loop after this page.
                continuationToken = ownedItems.getString(continuationTokenKey);
            }
        } while (!TextUtils.isEmpty( continuationToken ));
        return 0;
    }

    /**
     * With no SKUs it returns 0 without calling the service. A reply without the detail list
     * returns the service's nonzero code, or 104 when that code is 0. Each entry is stored by
     * product id, and a malformed entry throws JSONException after earlier entries were already
     * added.
     */
    final int querySkuDetails(SkuDetailsMap p_details, List<String> p_moreSkus) throws RemoteException, JSONException
    {
        ArrayList<String> skuList = new ArrayList<>();
        if ( p_moreSkus != null ) {
            skuList.addAll(p_moreSkus);
        }

        if ( skuList.size() == 0)
        {
            return 0;
        }
        BillingService mService = this.service;
        if ( mService == null ) {
            return 114;
        }
        Bundle query = new Bundle();
        query.putStringArrayList(skuListKey, skuList);
        Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), itemTypeKey, query);
        if (!skuDetails.containsKey(purchaseDataListKey)) {
            final int result = extractResponseCode(skuDetails);
            if ( result != 0 ) {
                return result;
            }
            log.errorSilent("p20");
            return 104;
        } else {
            final List<String> details = skuDetails.getStringArrayList(BillingServiceClient.purchaseDataListKey);
            for ( String curJ : details ) {
                SkuDetails cd = new SkuDetails(curJ);
                p_details.addDetail(cd);
            }
            return 0;
        }
    }

}
