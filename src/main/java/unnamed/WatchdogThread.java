/*
 * Runs the watchdog loop: once a second it asks UiWatchdog to post a heartbeat to the UI thread,
 * then checks how old the pending heartbeat is. The heartbeat stays set until the UI thread runs
 * the reset task. An age over 3 seconds is logged as slow, and an age over 10 seconds dumps every
 * thread's stack, with the main thread last. The loop ends once UiWatchdog.watchdogThread no
 * longer refers to this thread, which is how stopThread asks it to stop.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;

import java.util.Map;

final class WatchdogThread
implements Runnable
{
	final int threadId;

	WatchdogThread(int threadId)
	{
		this.threadId = threadId;
	}

	@Override
	public void run()
	{
		UiWatchdog.log.debug("Start #", threadId, " thread ", UiWatchdog.watchdogThread);
		Thread currentThread = Thread.currentThread();
		// Exits within about a second after stopThread clears the field or a newer watchdog thread
		// replaces it.
		while (UiWatchdog.watchdogThread == currentThread)
		{
			UiWatchdog.postHeartbeat(currentThread);

			try
			{
				Thread.sleep(1000L);
			}
			catch (InterruptedException e)
			{
				UiWatchdog.log.warn("#", threadId, " interrupted ", e);
				// Clearing the field makes the check below fail and ends the loop after this pass.
				UiWatchdog.stopThread();
			}

			long checkHeartbeatMillis = UiWatchdog.heartbeatMillis;
			if (checkHeartbeatMillis != 0 && UiWatchdog.watchdogThread == currentThread)
			{
				long nowMillis = SystemClock.uptimeMillis();
				long lateMs = nowMillis - checkHeartbeatMillis;

				if (lateMs > 10000)
				{
					/*
					 * Report each stalled heartbeat only once.
					 */
					if (checkHeartbeatMillis != UiWatchdog.lastReportedMillis)
					{
						// postHeartbeat keeps the same pending time while a stall lasts, so checks
						// at 16000 and 17000 for a heartbeat at 5000 report only once.
						UiWatchdog.lastReportedMillis = checkHeartbeatMillis;

						StackTraceElement activeFrame = null;
						try {
							// Get the stack traces including main's
							Map<Thread, StackTraceElement[]> traceMap = Thread.getAllStackTraces();
							Thread mainThread = Looper.getMainLooper().getThread();
							StackTraceElement[] mainTrace = traceMap.get(mainThread);

							/*
							 * Dump out every thread but the main thread first.
							 */
							for (Map.Entry<Thread, StackTraceElement[]> threadEntry : traceMap.entrySet())
							{
								if (threadEntry.getKey() != mainThread)
								{
									UiWatchdog.log.logThreadStack(threadEntry.getKey(), threadEntry.getValue(), true);
								}
							}

							if (mainTrace != null)
							{
								// Dump out and parse the main thread trace
								UiWatchdog.log.logThreadStack(mainThread, mainTrace, true);
								activeFrame = UiWatchdog.log.findAppFrame(mainTrace);
							}
						}
						catch (Exception e) {
							UiWatchdog.log.warn("getAllStackTraces failed ", e);
						}

						// activeFrame stays null if capturing stacks failed or the main thread had
						// no trace.
						String message = "UI thread TIMEOUT at " + activeFrame + "; " + lateMs + " ms";

						/*
						 * The first timeout is reported as an error; later ones
						 * are only logged as warnings.
						 */
						if (!UiWatchdog.reported)
						{
							UiWatchdog.reported = true;
							UiWatchdog.log.forceNextReport();
							UiWatchdog.log.errorNoNotify(message);
						}
						else
						{
							UiWatchdog.log.warn(message);
						}
					}
				}
				else if (lateMs > 3000)
				{
					UiWatchdog.log.warn("UI thread is slow ", lateMs, " ms");
				}
			}
		}

		UiWatchdog.log.debug("Stop #", threadId, " thread ", UiWatchdog.watchdogThread);
	}
}
