/*
 * Allocates one Bone per frame up front, so setFrame and getFrame copy values in and out and never
 * share references with callers; frame must lie in 0..frameCount-1.
 */
package unnamed;

/** One bone's sampled keyframes: a rotation and a translation per frame. */
public class PoseBuffer {
    private final Bone[] frames;

    public PoseBuffer(int frameCount) {
        frames = new Bone[frameCount];
        for (int i = 0; i < frameCount; i++) frames[i] = new Bone();
    }

    public void setFrame(int frame, Quaternion rotation, Vector3 translation) {
        frames[frame].rotation.copyFrom(rotation);
        frames[frame].translation.copyFrom(translation);
    }

    public void getFrame(int frame, Bone out) {
        out.set(frames[frame]);
    }
}
