/*
 * Handles uncaught exceptions by logging them and deciding whether to pass them on to the default
 * handler that existed before. The first instance stores that earlier handler in a static field,
 * and later instances reuse it. A ShutDownException, at the top or at the root of the cause chain,
 * is passed on at once. Any other exception is logged. Some failures from other threads are
 * swallowed. Memory failures may switch the application into reduced-memory mode before being
 * passed on.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.util.Log;

import com.garvinex.swords.SwApplication;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static Logger log = new Logger(CrashHandler.class);
    /**
     * Filled once per process by the first constructor call; it stays null if no default handler
     * existed at that moment.
     */
    private static Thread.UncaughtExceptionHandler m_previousHandler = null;

    public CrashHandler() {
        boolean setup = (m_previousHandler == null);
        if (setup) {
            m_previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Walks to the deepest cause; later checks test both the outer exception and this root.
        Throwable inner = ex;
        while (inner.getCause() != null) {
            inner = inner.getCause();
        }
        if ((ex instanceof ShutDownException) || (inner instanceof ShutDownException)) {
            Log.i("gamelog", "SwExceptionHandler got SwExceptionShutDown: " + ex);
            m_previousHandler.uncaughtException(thread, ex);
            return;
        }
        boolean swthread = SwApplication.isMainThread(thread);
        // psc decides the final rethrow: when log.isRelease() is false every exception is passed
        // on, otherwise only those from the thread SwApplication.isMainThread accepts.
        boolean psc = !log.isRelease() || swthread;

        // No exception may escape from the handler itself.
        try {

            String who = "\"" + thread.getName() + "\"";
            Log.d("gamelog", "SwExceptionHandler.uncaughtException " + who);

            if (ex instanceof ActivityNotFoundException && !swthread && ex.getMessage().contains("amazon")) {
                // Amazon ActivityNotFoundException from a foreign thread is not rethrown.
                psc = false;
            }
            if (ex instanceof NullPointerException && !swthread && thread.getName().contains("AdWorker #")) {
                Log.e("gamelog", "SwExceptionHandler.uncaughtException from AdMob suppressed: " + who + " " + ex);
                psc = false;
            }

            // An EGL_BAD_ALLOC message counts as memory pressure only on heaps of 32 MB or less
            // (manymb).
            boolean eglba = (inner instanceof RuntimeException) &&
                    (inner.getMessage() != null) && (inner.getMessage().contains("EGL_BAD_ALLOC"));
            boolean manymb = eglba && (SwApplication.getMaxHeapMb() <= 32);
            boolean oome = (inner instanceof OutOfMemoryError);
            // About 2% of calls set dbgprint, which throttles the optional reports below.
            boolean dbgprint = ((Math.random() < 0.02f));
            // Because of &&, reduceMemoryFootprint is called here only in the small-heap EGL case.
            // If it returns false, control falls to the later branches, where eglba blocks the
            // general log unless dbgprint holds.
            if (manymb && SwApplication.reduceMemoryFootprint()) {
                if (dbgprint) log.report("Treating EGL_BAD_ALLOC as out-of-memory");
                psc = true;
            } else if (oome) {
                if (SwApplication.reduceMemoryFootprint()) {
                    log.error(new Object[]{"OutOfMemory, turned on reduce memory " + who + ": " + SwApplication.getMemoryReport(), ex});
                } else {
                    if (dbgprint) log.report("OutOfMemory (throttle ", 0.02f, ") ", who, ": ", SwApplication.getMemoryReport(), ex);
                }
                psc = true;
            } else if (dbgprint || (!oome && !eglba)) {

                String msg = (ex instanceof FatalException ? "Fatal" : "Exception") + " " + who + (psc ? " rethrow" : " caught");
                if (swthread) {
                    log.report(msg, ex);
                } else {
                    log.info(msg, ex);
                }
            }
        } catch (Exception wow) {
            Log.e("gamelog", "SwExceptionHandler got " + wow);
        }

        // Outside the try, so a failure while logging never stops the hand-off decided by psc.
        if (psc) {
            Log.d("gamelog", "rethrowing to system handler");
            m_previousHandler.uncaughtException(thread, ex);
        }
    }
}
