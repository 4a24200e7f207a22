/*
 * Forwards each message this MessageHandler2 receives to the owning GoogleBillingStore's
 * handleMessage, dropping the int argument.
 */
package unnamed;

class BillingCallbackHandler extends MessageHandler2 {
	final GoogleBillingStore owner;

	BillingCallbackHandler(final GoogleBillingStore owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void onMessage(int msgID, int arg, Object payload) {
		owner.handleMessage(msgID, payload);
	}
}
