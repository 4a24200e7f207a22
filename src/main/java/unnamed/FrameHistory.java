/*
 * Keeps recorded frames within a byte budget set by the low-memory quality level, and decides on
 * each tick whether a frame should be recorded. Recording is triggered by a one-shot request flag
 * or by scheduled world times. consumeRecordRequest drops the times that have passed and reports
 * whether any of them did. addFrame adds up the cached frame sizes. Past the budget, it halves the
 * list by keeping every other frame. Nothing is scheduled or requested until setEnabled(true).
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

public class FrameHistory {
	private static final Logger log = new Logger(FrameHistory.class);
	
	private int totalSize;
	private boolean enabled = false;
	private boolean recordPending = false;
	private ArrayList<Float> pendingTimes = new ArrayList<Float>();
	private ArrayList<BaseEstimator> frames = new ArrayList<BaseEstimator>();
	/** memory budget in bytes for recorded frames */
	private final int budget;
	
	public FrameHistory() {
		final QualityLevel quality = StringUtil.getLowMemoryMode2();
		switch (quality) {
		// NORMAL gets 768 KB, LOW gets 512 KB, and every other level gets 256 KB.
		case NORMAL: budget = 768*1024; break;
		case LOW: budget = 512*1024; break;
		default:
			log.assertTrue(quality==QualityLevel.PATHETIC, "unexpected ", quality);
			budget = 256*1024; break;
		}

		clear2();
	}
	
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	
	private synchronized void addTimes(final float[] someTimes) {
		for (final float t : someTimes)
			pendingTimes.add(t);
		// Sorting keeps the earliest time at index 0, and removeExpiredTimes depends on that to
		// stop at the first future time.
		Collections.sort(pendingTimes);
	}

	private synchronized boolean removeExpiredTimes(final float tWorld) {
		// Several times that expire in the same tick collapse into a single true, so they produce
		// only one recording.
		boolean haveHit = false;
		while (pendingTimes.size() > 0) {
			final float firstTime = pendingTimes.get(0);
			if (firstTime > tWorld) break;
			haveHit = true;
			pendingTimes.remove(0);
		}
		return haveHit;
	}
	
	/** schedules samples spread evenly over frameSpread, starting at the clock's current time */
	public void scheduleSamples(final GameClock clock, final float recordFps, final float frameSpread) {
		if (enabled==false) return;
		// Example: a spread of 0.5 s at 10 fps gives 5 samples at t, t+0.125, … t+0.5. With fewer
		// than 2 samples, one immediate request is made instead, which also keeps nSamples-1 from
		// being zero.
		final int nSamples = Math.round(frameSpread * recordFps);
		if (nSamples < 2) {
			requestRecord();
			return;
		}
		final float times[] = new float[nSamples];
		final float t = clock.getWorldTime();
		for (int i=0; i<nSamples; ++i)
			times[i] = t + i * frameSpread / (nSamples-1);
		addTimes(times);
	}
	
	public void requestRecord() {
		if (enabled==false) return;
		recordPending = true;
	}

	public boolean consumeRecordRequest(final GameClock clock) {
		// When disabled, this returns false and leaves both the pending times and the request flag
		// as they were.
		boolean timeHit = false;
		boolean doRecord = false;
		if (enabled) {
			timeHit = removeExpiredTimes(clock.getWorldTime());
			doRecord = recordPending || timeHit;
			recordPending = false;
		}
		return doRecord;
	}
	
	public synchronized void addFrame(final BaseEstimator frame) {
		frames.add(frame);
		totalSize += frame.getSize();
		// Only one halving happens per added frame, so the total can still be over budget until
		// later additions trim again.
		if (totalSize > budget)
			trimFrames();
	}
	private void trimFrames() {
		// Example: 7 frames leave nKeep at 4 (indices 0, 2, 4, 6). The tail is then cleared and
		// the size is recomputed from the frames that remain.
		int nKeep = 0;
		// keep every other frame:
		// 0 1 2 3 4 5 6
		// 0   2   4   6
		for (; nKeep * 2 < frames.size(); ++nKeep)
			frames.set(nKeep, frames.get(nKeep * 2));
		frames.subList(nKeep, frames.size()).clear();
		totalSize = computeTotalSize();
	}
	
	public synchronized void clear2() {
		frames.clear();
		totalSize = 0;
	}
	
	public int getFrameCount() {
		return frames.size();
	}
	
	public synchronized BaseEstimator getFrame(final int index) {
		// An index past the end gives null, but a negative index makes ArrayList throw.
		return index >= frames.size() ? null : frames.get(index);
	}
	public synchronized ArrayList<BaseEstimator> getFrames() {
		// A shallow clone: callers get their own list but share the frame objects.
		final ArrayList<BaseEstimator> framesCopy = (ArrayList<BaseEstimator>) frames.clone();
		return framesCopy;
	}

	private int computeTotalSize() {
		int totalSize = 0;
		for (BaseEstimator frame : getFrames()) {
			totalSize += frame.getSize();
		}
		return totalSize;
	}
	
	@Override
	public String toString() {
		// KB uses integer division, so 1500 bytes shows as 1 KB.
		return getFrameCount() + " frames, " + totalSize / 1024 + " KB";
	}
}
