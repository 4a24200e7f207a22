package unnamed;

public class BillingState {
    private static final Logger log = new Logger(BillingState.class);

    private static TimeWindow window = null;
    private static NetworkTime account = null;
    private static int cacheVersion = 0;


    /**
     * Network time is read before taking the class lock that statusFor holds.
     */
    public static Item getStatus() {
        return statusFor(NtpClock.getNetworkTime());
    }


    private static synchronized Item statusFor(NetworkTime p_time) {
        Item result = null;
        return result;
    }







}
