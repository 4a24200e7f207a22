package unnamed;

import android.os.SystemClock;

class ScaledClock
{
	private long rate;
	long offsetMillis;

	ScaledClock(long rate, long offsetMillis)
	{
		this.rate = rate;
		this.offsetMillis = offsetMillis;
	}

	/**
	 * Gets the scaled uptime in milliseconds: the value of
	 * {@link android.os.SystemClock SystemClock.uptimeMillis()} multiplied by
	 * the rate, plus the offset.
	 */
	final long uptimeMillis()
	{
		// With rate 4, offset -30000 and raw uptime 10000, this returns 10000.
		return rate * SystemClock.uptimeMillis() + offsetMillis;
	}
}
