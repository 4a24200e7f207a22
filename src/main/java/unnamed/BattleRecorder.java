package unnamed;

import java.util.ArrayList;

/**
 * Records combat frames for the battle replay: each record call captures frames at the given rate
 * for the given time; playback reads them back by index.
 */
public class BattleRecorder {
    private final ArrayList<BattleSizeEstimator> frames = new ArrayList<BattleSizeEstimator>();
    private boolean enabled;
    private float period;
    private float nextTime;
    private float endTime = -1;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Starts capturing fps frames per second of world time for duration seconds. */
    public void record(GameClock clock, float fps, float duration) {
        if (enabled) {
            period = 1 / fps;
            nextTime = clock.getWorldTime();
            endTime = nextTime + duration;
        }
    }

    /** True when a frame is due now; each due frame is reported once. */
    public boolean shouldRecord(GameClock clock) {
        float t = clock.getWorldTime();
        if (enabled && t >= nextTime && t <= endTime) {
            nextTime += period;
            return true;
        }
        return false;
    }

    public void add(BattleSizeEstimator frame) {
        frames.add(frame);
    }

    public ArrayList<BattleSizeEstimator> getFrames() {
        return frames;
    }

    public int getFrameCount() {
        return frames.size();
    }

    /** Null when there is no such frame (for example after clear). */
    public BattleSizeEstimator getFrame(int index) {
        return index >= 0 && index < frames.size() ? frames.get(index) : null;
    }

    public void clear() {
        frames.clear();
        endTime = -1;
    }
}
