/*
 * First sync launched by NtpClock.ensureSynced: it stores, saves and reports a fetched sample
 * through onSynced. It reports FAILED when no two servers agree and NO_CONNECTION when
 * connectivity drops. syncInProgress is cleared in finally so a later ensureSynced can retry.
 */
package unnamed;

final class StartupSyncTask implements Runnable {
    @Override
    public void run() {
        try {
            NtpSample newSample = NtpClock.fetchSample();
            SyncListener l = NtpClock.listener;
            if (newSample != null) {
                NtpClock.cachedSample = newSample;
                NtpClock.saveSample(NtpClock.cachedSample);
                if (l != null) { l.onSynced(); }
            } else {
                if (l != null) { l.onSyncFailed(SyncStatus.FAILED); }
            }
        } catch (ServiceException e) {
            NtpClock.log.check(e.cause == ErrorCause.CLIENT_NOT_CONNECTED, "expected CLIENT_NOT_CONNECTED got ", e);
            SyncListener l = NtpClock.listener;
            if (l != null) {
                l.onSyncFailed(SyncStatus.NO_CONNECTION);
            }
        } finally {
            NtpClock.syncInProgress = false;
        }
    }
}
