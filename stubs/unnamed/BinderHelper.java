// Stand-in for the generated binder glue of the in-app billing interface (Stub.asInterface): turns
// the binder handed to onServiceConnected into the BillingService behind it.
package unnamed;

import android.os.IBinder;

public final class BinderHelper {
    private BinderHelper() {
    }

    /** The service behind a binder of the billing stand-in; null for any other binder or none. */
    public static BillingService toService(IBinder binder) {
        // Any other non-null binder gives null here, unlike Stub.asInterface, which wraps a remote
        // binder in a proxy.
        return binder instanceof InAppBillingStandIn ? (InAppBillingStandIn) binder : null;
    }
}
