/*
 * Runs in-app billing against Google's billing service on behalf of PurchaseVerifier. connect
 * creates a BillingServiceClient, and its replies come back as messages through callbackHandler to
 * handleMessage. A support reply sets the supported state, and an inventory reply becomes priced
 * ItemInfo entries. verifyItem launches a purchase whose outcome arrives in handleActivityResult,
 * which passes the signed data to a PurchaseRunnable on a new thread. That thread calls
 * verifyAndConsume, which queues the purchase and consumes it once verified.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.garvinex.swords.SwApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class GoogleBillingStore extends PurchaseVerifier {
	private static final Logger log = new Logger(GoogleBillingStore.class);

	private final MessageHandler2 callbackHandler = new BillingCallbackHandler(this, "h01");
	/**
	 * This sender is passed to every billingClient call, so connect, inventory and purchase
	 * replies all come back through handleMessage.
	 */
	private final BattleReceiver serviceConnection = callbackHandler.newSender();

	private BillingServiceClient billingClient;

	/**
	 * Maps billing response codes to PurchaseStatus. Any code not listed, including 0 and the
	 * codes 5, 6, 110 and 114 that consume reports, becomes UNKNOWN_ERROR.
	 */
	private static PurchaseStatus toErrorCode(int responseCode) {
		PurchaseStatus errorCode;

		switch (responseCode) {
		case 121:
			errorCode = PurchaseStatus.NO_CONNECTION;
			break;
		case 7:
			errorCode = PurchaseStatus.ITEM_ALREADY_OWNED;
			break;
		case 118:
			errorCode = PurchaseStatus.OPERATION_ALREADY_IN_PROGRESS;
			break;
		case 119:
			errorCode = PurchaseStatus.WAITING_FOR_ACTIVITY_RESULT;
			break;
		case 122:
			errorCode = PurchaseStatus.NO_IAB_SUPPORT;
			break;
		case 115:
			errorCode = PurchaseStatus.GARVINEX_SERVER_DOWN;
			break;
		default:
			errorCode = PurchaseStatus.UNKNOWN_ERROR;
		}

		return errorCode;
	}

	@Override
	public String getName() {
		return "Google";
	}

	@Override
	protected void disconnect() {
		try {
			queryPurchases();
		} catch (IllegalStateException e) {
			log.warn("st54 ", e);
		}
	}

	@Override
	public synchronized void connect() {
		if (getState() == SubscriptionSupport.NOT_SUPPORTED) {
			log.debug("iBS stop");
			disconnect2();
		}

		if (billingClient == null) {
			log.debug("iBS");
			billingClient = new BillingServiceClient(this);
			if (SwApplication.isDebuggable()) {
				setState(SubscriptionSupport.NOT_SUPPORTED);
				log.fail("st02");
			} else {
				billingClient.connect(serviceConnection);
			}
		} else {
			billingClient.reconnect(serviceConnection);
		}
	}

	/**
	 * Disconnects and forgets the client, so the next connect builds a new one; with no client it
	 * does nothing.
	 */
	private synchronized void disconnect2() {
		if (billingClient != null) {
			log.debug("st07");
			billingClient.disconnect();

			// Release reference, so if we try to connect again we'll recreate everything.
			billingClient = null;
		}
	}

	/**
	 * Dispatches replies by message id: 5 carries an InventoryResult and 3 carries a
	 * BillingResponse from the support check. Id 4 is ignored because purchases finish in
	 * handleActivityResult, and any other id is only logged. The payload cast must match the id.
	 */
	void handleMessage(int what, Object payload) {
		log.debug("st40 ", what);
		switch (what) {
		case 5:
			final InventoryResult result = (InventoryResult) payload;
			onInventory(result.response, result.skus, result.details);
			break;
		case 4:
			// Purchase results arrive through handleActivityResult.
			break;
		case 3:
			onSupportResponse((BillingResponse) payload);
			break;
		default:
			log.error("Unknown ", what);
			break;
		}
	}

	/**
	 * Response code 0 marks billing SUPPORTED. Any other code marks it NOT_SUPPORTED, which makes
	 * verifyItem return NO_IAB_SUPPORT and makes the next connect rebuild the client.
	 */
	private void onSupportResponse(BillingResponse response) {
		if (response.getResponseCode() == 0) {
			setState(SubscriptionSupport.SUPPORTED);
			log.debug("st04");
		} else {
			setState(SubscriptionSupport.NOT_SUPPORTED);
			log.warnSilent("st03");
		}
	}

	/**
	 * Throws IllegalStateException when there is no client. Otherwise it requests details for the
	 * key of every sellable product, including the full game, and the reply returns as message 5.
	 */
	private synchronized void queryPurchases() {
		log.debug("sb60");

		if (billingClient == null) {
			throw new IllegalStateException("st55");
		}

		final List<String> allSkus = new ArrayList<String>();
		for (ProductEntry purchasable : ProductEntry.getSellableWithFullGame()) {
			allSkus.add(purchasable.getKeyOrNull());
		}

		billingClient.queryInventoryAsync(true, allSkus, serviceConnection);
	}

	/**
	 * Proceeds only on response code 103; any other code is logged and no list is delivered. A SKU
	 * is listed only when it has both store details and a matching ProductEntry. For example,
	 * three SKUs where one lacks details and one is unknown to ProductEntry give a one-item list.
	 */
	private synchronized void onInventory(BillingResponse response, List<String> skus, SkuDetailsMap details) {
		log.debug("vs10");

		if (response.getResponseCode() != 103) {
			log.warnSilent("st05 ", response.getResponseCode());
			return;
		}

		final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();

		for (String sku : skus) {
			final SkuDetails det = details.getDetails(sku);
			if (det == null) {
				log.warnSilent("st06");
				continue;
			}
			final String price = det.getPrice();
			final String title = det.getDescription();

			final ProductEntry product = ProductEntry.findByName(sku);
			if (product != null) {
				items.add(new ItemInfo(product, price, title));
			}
		}

		onPendingListDone(items);
	}

	@Override
	protected synchronized PurchaseStatus verifyItem(ProductEntry item) {
		log.debug("mp01 ", item);
		PurchaseStatus result;
		final String payload = Registry.takeFirst(-9075471316439906063L);
		final String sku = item.getKeyOrNull();
		if (getState() == SubscriptionSupport.SUPPORTED) {
			Analytics.trackEvent(AppConstants.PURCHASE_EVENT_CATEGORY, AppConstants.PURCHASE_EVENT_ACTION, sku, 0);
			try {
				final BillingResponse response = billingClient.launchPurchaseFlow(
						getMap(),
						sku,
						100,
						payload);
				if (response.getResponseCode() != 119) {
					result = toErrorCode(response.getResponseCode());
				} else {
					result = PurchaseStatus.WAITING_FOR_ACTIVITY_RESULT;
				}
			} catch (IllegalStateException e) {
				log.debug("os51 ", e);
				result = PurchaseStatus.OPERATION_ALREADY_IN_PROGRESS;
			}
		} else {
			result = PurchaseStatus.NO_IAB_SUPPORT;
		}
		return result;
	}

	/**
	 * When consuming fails, codes 5, 6, 110 and 114 reach the listener's onBillingError, each as
	 * UNKNOWN_ERROR because toErrorCode lists none of them. Code 8 and any other code are only
	 * logged.
	 */
	private void consume(PurchaseData purchaseData) {
		try {
			billingClient.consumePurchase(purchaseData);
			log.debug("cN OK");
		} catch (ResponseException ex) {
			final BillingResponse response = ex.getResponse();
			log.warnSilent("cN failed ", response.getResponseCode());
			switch (response.getResponseCode()) {
			case 5:
				// Code 5 is logged as an error in about one call out of five, and as a warning
				// otherwise.
				if (Math.random() < 0.2) {
					log.errorSilent("cN D N ", response);
				} else {
					log.warnSilent("cN D N ", response);
				}
				getListener().onBillingError(toErrorCode(response.getResponseCode()));
				break;
			case 6:
				getListener().onBillingError(toErrorCode(response.getResponseCode()));
				break;
			case 110:
				getListener().onBillingError(toErrorCode(response.getResponseCode()));
				break;
			case 114:
				getListener().onBillingError(toErrorCode(response.getResponseCode()));
				break;
			case 8:
				log.errorSilent("cN not owned");
				break;
			default:
				log.errorSilent("cN unknown");
				break;
			}
		}
	}

	@Override
	protected synchronized boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		if (requestCode == 100) {
			handled = true;
			clearBackoff();
			if (resultCode != Activity.RESULT_OK) {
				// Purchase flow did not complete; nothing to deliver.
			} else if (data == null) {
				// No result data to deliver.
			} else {
				final int responseCode = data
						.getIntExtra(AppConstants.RESPONSE_CODE_KEY.getValue(), 0);

				// Response 0 delivers a purchase and 1 is passed over silently. Code 7 and unknown
				// codes are only logged, so nothing is granted for them here.
				switch (responseCode) {
				case 0:
					// Verify off the UI thread.
					final String signedData = data.getStringExtra(AppConstants.PURCHASE_DATA_KEY.getValue());
					final String signature = data.getStringExtra(AppConstants.SIGNATURE_KEY.getValue());

					if (!StringUtil.isEmptyString(signedData) && signature != null) {
						// verifyAndConsume warns when it runs on the main thread, so the work goes
						// to a new thread. The runnable passes the purchase data and the signature
						// through in this order.
						final Thread thread = new Thread(new PurchaseRunnable(this, signedData, signature));
						thread.start();
					}
					break;
				case 1:
					break;
				case 7:
					log.errorSilent("dOAR ao");
					break;
				default:
					log.errorSilent("dOAR rc ", responseCode);
					break;
				}
			}
		}
		return handled;
	}

	/**
	 * Parses the signed data, finds its product by SKU and queues the purchase. The purchase is
	 * consumed only when queueing reports it verified and the product is not hidden. Unknown SKUs
	 * and unparsable data are logged, and nothing is queued or consumed.
	 */
	public void verifyAndConsume(String signedData, String signature) {
		log.warnIf(SwApplication.isOnMainThread(), "qIVAC on UI");
		try {
			final PurchaseData purchaseData = new PurchaseData(signedData, signature);

			final String sku = purchaseData.getProductId();
			final String orderId = purchaseData.getOrderId();
			final ProductEntry product = ProductEntry.findByName(sku);
			if (product != null) {
				final boolean verified = queueVerifiedPurchase(orderId, sku, purchaseData.getPurchaseTime(), signedData, signature);

				if (verified && !product.isHidden()) {
					consume(purchaseData);
				}
			} else {
				//if we can't map the product specified to a known item, bail.
				log.errorSilent("qIVAC not found ", sku, " ", signedData);
			}
		} catch (JSONException e) {
			log.errorSilent("qIVAC parse ", e, " ", signedData);
		}
	}

	/**
	 * Packs the SKU, signed data and signature into the short-keyed map that queuePurchase takes,
	 * along with the order ID and purchase time. Its result decides whether verifyAndConsume
	 * consumes the purchase.
	 */
	private boolean queueVerifiedPurchase(String orderId, String sku,
			long txnTime, String signedData, String signature) {
		final HashMap<String, String> details = new HashMap<String, String>();
		details.put("k", sku);
		details.put("i", "g");
		details.put("t", signedData);
		details.put("gs", signature);
		return queuePurchase(orderId, txnTime, details);
	}
}
