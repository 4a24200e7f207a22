/*
 * getStatus reads the current network time from NtpClock and passes it to the synchronized
 * statusFor, which returns null.
 */
package unnamed;

public class BillingState {
    private static final Logger log = new Logger(BillingState.class);

    private static TimeWindow window = null;
    private static NetworkTime account = null;
    private static int cacheVersion = 0;


    public static ProductEntry getStatus() {
        return statusFor(NtpClock.getNetworkTime());
    }


    private static synchronized ProductEntry statusFor(NetworkTime p_time) {
        ProductEntry result = null;
        return result;
    }







}
