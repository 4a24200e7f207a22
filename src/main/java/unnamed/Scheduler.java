/*
 * Shares one Handler on the main looper among all callers, so every task runs on the UI thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread after a delay; cancelPending drops every task not yet run.
 */
final class Scheduler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Scheduler() {
    }

    static void runDelayed(long delayMillis, Runnable task) {
        handler.postDelayed(task, delayMillis);
    }

    static void cancelPending() {
        // A null token removes every callback and message on this handler, including tasks posted
        // by any other caller of runDelayed.
        handler.removeCallbacksAndMessages(null);
    }
}
