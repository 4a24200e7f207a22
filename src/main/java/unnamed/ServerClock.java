/*
 * Derives times from Android's elapsedRealtime, which keeps counting through deep sleep and
 * ignores wall-clock changes. baseTime is only stored.
 */
package unnamed;

import android.os.SystemClock;

class ServerClock {
	private final long offset;
	public final long baseTime;
	/** Device elapsed-realtime reference point */
	public final long startElapsed;

	ServerClock(long offset, long baseTime, long startElapsed) {
		this.offset = offset;
		this.baseTime = baseTime;
		this.startElapsed = startElapsed;
	}
	public long getCurrentTime() {
		return SystemClock.elapsedRealtime() + this.offset;
	}
	public long getElapsedSinceStart() {
		return SystemClock.elapsedRealtime() - this.startElapsed;
	}
}
