/*
 * Keeps a flag and an integer that only count for the current version number read from Registry,
 * loading them from and writing them to a VersionRecord. The constructor accepts the record only
 * when customEffect holds a fixed marker value. markSet and markUnset change the state and raise
 * needsSave when something differs. saveIfNeeded writes the state back inside a database
 * transaction.
 */
package unnamed;

import android.os.SystemClock;

public class VersionTracker {

    /**
     * Stored in the record's nAwarded as versionCode minus 64 + 8, so a stored 0 matches the
     * default that Version() also returns.
     */
    private int versionCode = 64 + 8;
    private boolean flagged = false;
    private boolean initialized = false;
    private int savedValue = 0;
    private boolean armed = false;
    private boolean ready = false;

    private boolean needsSave = false;

    VersionTracker(VersionRecord rec) {
        // Without the marker, all fields keep their defaults and isFlagged stays false.
        initialized = (rec.customEffect == 65716);
        if (initialized) {
            versionCode = rec.nAwarded + 64 + 8;
            flagged = checkTag(rec.customCooldownR);
            savedValue = rec.cooldownCount;
        }
    }

    private boolean checkTag(int qe) {
        return (0x3c3c03fc & qe) == 336331176;
    }

    /**
     * A flag saved under another version reads as false, e.g. versionCode 75 while Version()
     * returns 72.
     */
    public boolean isFlagged() {
        return (isVersionCurrent() ? flagged : false);
    }

    public boolean isVersionCurrent() {
        return (versionCode == Version());
    }

    public int getSavedValue() {
        return savedValue;
    }

    public synchronized void markSet(int value) {
        int cur = Version();
        // Raised when the flag was off, the state was uninitialised, or the version changed; only
        // a completed save clears it.
        needsSave |= !flagged || !initialized || (cur != versionCode);
        flagged = true;
        initialized = true;
        versionCode = cur;
        savedValue = value;
    }

    public synchronized void markReady() {
        ready = true;
        tryCommit();
    }

    private void tryCommit() {
        if (armed && ready) markUnset();
    }

    public synchronized void markUnset() {
        int cur = Version();
        needsSave |= flagged || !initialized || (cur != versionCode);
        flagged = false;
        initialized = true;
        versionCode = cur;
    }

    public synchronized void saveIfNeeded(GameItem user) {
        if (needsSave) save(user);
    }

    /**
     * Bumps nPurchased on every save and keeps the flag by setting fixed bits into a time value
     * that checkTag tests on load. needsSave is cleared only after the transaction is marked
     * successful.
     */
    private synchronized void save(GameItem user) {
        Database ens = new Database();
        ens.beginTransaction();
        try {
            VersionRecord rec = ens.getCounterTable().findItem(user);
            rec.nPurchased += 1;
            rec.nAwarded = versionCode - 64 - 8;
            rec.cooldownCount = savedValue;
            checkTag(rec.customCooldownR);
            // the flag is stored as tag bits mixed into a timestamp
            int b = (int)SystemClock.uptimeMillis();
            b &= 0xc3c3fc03;
            if (flagged) b |= 0x140c01a8;
            rec.customCooldownR = b;
            rec.customEffect = initialized ? 65716 : 0;
            ens.getCounterTable().saveItem(rec);
            ens.setTransactionSuccessful();
            needsSave = false;
        } finally {
            ens.endTransaction();
        }
    }

    /**
     * Falls back to 64 + 8 when Registry holds no Integer, matching the initial versionCode.
     */
    private int Version() {
        Object value = Registry.get(5852608587953279983L);
        if (value instanceof Integer) {
            return (Integer)value;
        } else {
            return 64 + 8;
        }
    }
}
