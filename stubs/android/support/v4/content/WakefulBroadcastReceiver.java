// Stand-in for support-v4's WakefulBroadcastReceiver (served only as an AAR): a receiver that
// starts a service while holding a partial wake lock; the service ends it with
// completeWakefulIntent, which releases the lock its intent names.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String LOCK_KEY = "wakefulLock";
    /** Held at most this long, in case the service never reports completion. */
    private static final long MAX_HOLD_MS = 60 * 1000;
    private static final HashMap<Integer, PowerManager.WakeLock> locks = new HashMap<Integer, PowerManager.WakeLock>();
    private static int lastLock = 0;

    public static synchronized ComponentName startWakefulService(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulBroadcastReceiver");
        lock.setReferenceCounted(false);
        lastLock++;
        intent.putExtra(LOCK_KEY, lastLock);
        ComponentName started = context.startService(intent);
        if (started != null) {
            lock.acquire(MAX_HOLD_MS);
            locks.put(lastLock, lock);
        }
        return started;
    }

    public static synchronized boolean completeWakefulIntent(Intent intent) {
        PowerManager.WakeLock lock = locks.remove(intent.getIntExtra(LOCK_KEY, 0));
        // Gives false when the lock was already ended or never stored. The support class returns
        // true whenever the intent carries a lock id.
        if (lock == null) {
            return false;
        }
        lock.release();
        return true;
    }
}
