/*
 * StartupSyncTask reports FAILED or NO_CONNECTION through onSyncFailed.
 */
package unnamed;

public enum SyncStatus {
    OK,
    WAITING,
    FAILED,
    NO_CONNECTION
}
