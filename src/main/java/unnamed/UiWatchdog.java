package unnamed;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garvinex.swords.SwApplication;

/**
 * A UiWatchdog detects a stalled UI thread.
 *
 * The watchdog runs a watchdog thread while the app is resumed and no
 * debugger is attached. Periodically the watchdog thread posts
 * a callback to the UI thread, which resets the heartbeat time. When the
 * heartbeat gets really old (&gt; 10 sec), the watchdog retrieves a stack trace
 * for the UI thread and logs it.
 */
public class UiWatchdog
{
	static final Logger log = new Logger(UiWatchdog.class);

	private final static Handler handler = new Handler(Looper.getMainLooper());

	static Thread watchdogThread = null;
	private static int threadCounter = 0;
	/**
	 * Zero means no reset is pending; otherwise the uptime when the pending reset was posted.
	 */
	static long heartbeatMillis = 0;
	private static Thread monitoredThread;

	/**
	 * Only the first timeout in the process is raised as an error.
	 */
	static boolean reported = false;
	static long lastReportedMillis = 0;

	private final static Runnable resetTask = new WatchdogReset();

	/**
	 * Call this from onResume to enable the watchdog thread for the duration
	 * of the activity.
	 */
	public static void onResume()
	{
		// Under a debugger or while uploading, no thread starts and nothing is logged.
		if (!Debug.isDebuggerConnected() && !SwsNetwork.isUploading())
		{
			if (!SwApplication.isIcsOrLater())
			{
				log.debug("watchdog disabled");
				return;
			}

			startThread();
		}
	}

	/**
	 * Call this before destroying the activity on which onResume has been
	 * called.
	 */
	public static void onPause()
	{
		stopThread();
	}

	/**
	 * Forces the watchdog's thread to terminate. An onResume calling after this
	 * may engage another watchdog.
	 */
	public static void stopWatchdog()
	{
		stopThread();
	}

	/**
	 * Timestamps a heartbeat from the UI thread.
	 *
	 * @param currentThread the thread in question
	 */
	synchronized static void postHeartbeat(Thread currentThread)
	{
		/*
		 * Post a new reset only if none is pending for this thread.
		 */
		if (heartbeatMillis != 0 && monitoredThread == currentThread)
		{
			return;
		}

		// Stamped before posting, so the reset that zeroes it on the UI thread cannot run ahead of
		// the stamp.
		heartbeatMillis = SystemClock.uptimeMillis();
		// A new watchdog thread posts its own reset even if an older thread's reset is still
		// pending.
		monitoredThread = currentThread;
		handler.post(resetTask);
	}

	static synchronized void clearHeartbeat()
	{
		heartbeatMillis = 0;
	}

	/**
	 * Starts the background thread.
	 */
	private static synchronized void startThread()
	{
		/*
		 * Name them in sequence to get a better idea how many threads
		 * have started.
		 */
		int threadId = ++threadCounter;
		// Replacing the reference makes any earlier watchdog thread leave its loop at its next
		// check.
		watchdogThread = new Thread(new WatchdogThread(threadId));
		watchdogThread.setName("watchdog " + threadId);
		watchdogThread.start();
	}

	/**
	 * Requests that the thread terminate. It can take a while to stop.
	 */
	static synchronized void stopThread()
	{
		log.debug("stopThread");
		// Only clears the reference; the thread sees this after its one-second sleep and exits.
		watchdogThread = null;
	}
}
