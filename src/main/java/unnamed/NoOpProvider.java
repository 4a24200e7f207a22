/*
 * Verifier named None. connect and disconnect only log, item verification answers NO_IAB_SUPPORT,
 * and handleActivityResult always returns false. setState still stores the state through the
 * superclass but logs an error each time.
 */
package unnamed;

import android.content.Intent;

public class NoOpProvider extends PurchaseVerifier {
    private static final Logger log = new Logger(NoOpProvider.class);

    @Override
    public String getName() {
        return "None";
    }

    @Override
    public void connect() {
        log.debug("iBS is no-op for None");
    }

    @Override
    public void disconnect() {
        log.debug("qIA is no-op for None");
    }

    @Override
    public PurchaseStatus verifyItem(ProductEntry p_binding) {
        log.debug("sIP with None fails");
        return PurchaseStatus.NO_IAB_SUPPORT;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        log.debug("oAR is no-op for None");
        return false;
    }

    @Override
    protected synchronized void setState(SubscriptionSupport state) {
        super.setState(state);
        log.error("sISS should not be called for None");
    }
}
