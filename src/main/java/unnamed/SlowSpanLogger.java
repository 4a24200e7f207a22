package unnamed;

import java.util.Arrays;

/**
 * The threshold only rises: each logged span becomes the new minimum to log. Starting at budget 16
 * ms, a 20 ms span logs, then an 18 ms span doesn't.
 */
public class SlowSpanLogger {
	private final long budgetMs;
	private long maxSeenMs;
	private final Logger log;
	private int reportCount;
	public SlowSpanLogger(Logger log, int budgetMs) {
		this.budgetMs = budgetMs;
		this.maxSeenMs = this.budgetMs;
		this.log = log;
		reportCount = 0;
	}
	// Avoid repeatedly warning about the same kind of slow span:
	
	/** logs the total and each leg's duration when the total exceeds the slowest span seen so far */
	public void logSlowSpan(String type, long... elapsedTime) {
		log.check(elapsedTime.length >= 2, "Requires at least 2 timestamps");
		for (int i = 1; i < elapsedTime.length; i++) {
			if (elapsedTime[i] < elapsedTime[i-1])
				log.warn("SystemClock.uptimeMills() decreased!?! ", Arrays.toString(elapsedTime));
		}
		// Total runs from the first to the last timestamp; each leg is logged separately.
		final long totalSpent = elapsedTime[elapsedTime.length-1] - elapsedTime[0];
		if (totalSpent > maxSeenMs) {
			String times = type + " " + totalSpent + " > " + maxSeenMs + " ms:";
			// Details stop after 50 reports, but the threshold keeps rising.
			if (reportCount < 50) {
				for (int i = 1; i < elapsedTime.length; i++)
					times += " " + (elapsedTime[i] - elapsedTime[i-1]);
				log.debug(times);
			}
			reportCount++;
			maxSeenMs = totalSpent;
		}
	}
}
