/*
 * Runs verifyAndConsume on the owner, passing its second and third constructor arguments through
 * unchanged as the signed data and the signature.
 */
package unnamed;

class PurchaseRunnable implements Runnable {
	final GoogleBillingStore owner;
	final String sku;
	final String payload;

	PurchaseRunnable(final GoogleBillingStore owner, final String sku, final String payload) {
		this.owner = owner;
		this.sku = sku;
		this.payload = payload;
	}

	@Override
	public void run() {
		owner.verifyAndConsume(sku, payload);
	}
}
