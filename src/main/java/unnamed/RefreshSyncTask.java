/*
 * Background refresh started by NtpClock.startRefresh: it fetches a new agreeing sample, swaps it
 * into the cache and saves it. If fetching fails or finds no agreement, the old sample stays in
 * use. It notifies no listener, and refreshInProgress is cleared in finally however it exits.
 */
package unnamed;

final class RefreshSyncTask implements Runnable {
    @Override
    public void run() {
        try {
            NtpSample newSample = NtpClock.fetchSample();
            if (newSample != null) {
                NtpSample oldSample = NtpClock.cachedSample;
                if (oldSample != null) {
                    NtpClock.sampleOffsetDelta(newSample, oldSample);
                }
                NtpClock.cachedSample = newSample;
                NtpClock.saveSample(NtpClock.cachedSample);
            }
        } catch (ServiceException e) {
            NtpClock.log.check(e.cause == ErrorCause.CLIENT_NOT_CONNECTED, "expected CLIENT_NOT_CONNECTED got ", e);
        } finally {
            NtpClock.refreshInProgress = false;
        }
    }
}
