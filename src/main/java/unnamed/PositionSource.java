package unnamed;

import java.util.Random;

/** Picks positions for effects.
 */
public abstract class PositionSource {
	
	/** For any random functions. */
	protected final Random random = new Random();
	
	/** Scratch memory for implementations to use. */
	private final Vector3 scratch = new Vector3();
	
	/**
	 * Writes the current position for {@link ParticleEffect} consumers.
	 * @param xform True to transform into world space, false to just be relative.
	 * @param clock Source of the world transform.
	 * @param pts Points array.
	 * @param index Index of the first float to write.
	 */
	public void writePosition(boolean xform, GameClock clock, float[] pts, int index) {
		// One scratch vector per instance, so concurrent calls on the same source would clash.
		computePosition(scratch);
		if (xform) {
			clock.getModelMatrix().transformPoint(scratch, scratch);
		}
		// Writes three floats from index, so pts needs at least index + 3 entries.
		pts[index + 0] = scratch.x;
		pts[index + 1] = scratch.y;
		pts[index + 2] = scratch.z;
	}
	
	/**
	 * Computes a position into out.
	 */
	protected abstract void computePosition(Vector3 out);

}
