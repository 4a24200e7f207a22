/*
 * Callback for NtpClock sync results; onSynced also fires immediately when a sample already
 * exists.
 */
package unnamed;

public interface SyncListener {
    void onSynced();
    void onSyncFailed(SyncStatus status);
}
