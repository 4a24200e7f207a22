/*
 * Named track of sample times, assumed sorted ascending. indexAt maps a time to the index of the
 * sample at or before it, with -1 before the first sample. setTimes caches the first and last
 * times; fillUniform spaces samples evenly.
 */
package unnamed;

public class TimeTrack {
    private static final Logger log;

    public String tag;
    public String name;
    public int sampleCount;
    public float[] times;
    public float firstTime;
    public float lastTime;

    static {
        log = new Logger(TimeTrack.class);
    }

    /**
     * Binary search that keeps array[base] <= value and stops when the bounds are adjacent. With
     * [0, 1, 2, 3] and 2.5 it moves base to 1, then to 2, and returns 2. It never returns the last
     * index and returns 0 for arrays shorter than three.
     */
    public static int searchIndex(float value, float[] array) {
        int indexBase = 0;
        for (int indexExtra = array.length - 1;
             indexExtra - indexBase > 1;
        ) {
            int indexMiddle = (indexBase + indexExtra) / 2;
            if (array[indexMiddle] > value) {
                indexExtra = indexMiddle;
            } else {
                indexBase = indexMiddle;
            }
        }
        return indexBase;
    }

    public TimeTrack(String name, int sampleCount) {
        this.name = name;
        this.sampleCount = sampleCount;
    }

    public void setTimes(float[] ts) {
        this.times = ts;
        // ts must be non-empty.
        this.firstTime = ts[0];
        this.lastTime = ts[ts.length - 1];
    }

    public void fillUniform(float fps) {
        this.times = new float[this.sampleCount];
        for (int i = 0; i < this.sampleCount; i += 1) {
            // Sample i lands at i / fps; for example, 30 fps gives 0, 1/30, 2/30 and so on.
            this.times[i] = ((float)i) / fps;
        }
    }

    public int indexAt(float t) {
        int count = this.times.length;
        // Times at or before the first give -1, times after the last give the last index, and
        // everything else goes to searchIndex.
        return t <= this.times[0]
                ? -1
                : t > this.times[count - 1]?
                        count - 1:
                        searchIndex(t, this.times);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
