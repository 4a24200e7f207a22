package unnamed;

import java.util.ArrayList;

/** A room bone that follows a sequence of stances.
 */
public final class Combat extends RoomBone {

	/** Logger for this class. */
	@SuppressWarnings("unused")
	private static final Logger  log = new Logger(Combat.class);

	/**
	 * Angle passed to setAxisAngle as the Y rotation applied to the pose.
	 */
	private float progress = 0;
	
	/** Copy of the base bone with the progress rotation applied. */
	private Bone pose;
	
	/** The sequence of stances used in this phase. */
	public final ArrayList<Stance> sequence;

	public Combat(Bone b, int n, String stances) {
		super(b, n);
		// A copy, so progress rotations never alter the base bone.
		pose = new Bone(b);
		sequence = new ArrayList<>();
		for (int i = 0; i < stances.length(); i++) {
			// Each character maps to a stance by its code; an unknown character adds null to the
			// sequence.
			sequence.add(Stance.fromCode(stances.charAt(i)));
		}
	}

	/** Sets the progress and rotates the pose about the Y axis by it.
	 */
	public void setProgress(float f) {
		this.progress = f;
		Quaternion rot = new Quaternion();
		rot.setAxisAngle(progress, 0, 1, 0);
		
		Bone base = getBasePose();
		// The translation is copied unchanged; only rotation depends on progress.
		pose.translation.copyFrom(base.translation);

		// Pose rotation is the progress rotation combined with the base rotation, recomputed from
		// the base each call so nothing accumulates.
		rot.multiplyInto(base.rotation, pose.rotation);
	}
	
	/** @return the current progress. */
	public float getProgress() {
		return progress;
	}

	@Override
	public Bone getBase() {
		// Callers of getBase see the rotated pose, not the stored base.
		return pose;
	}
	
	/** Gets the true base position, ignoring any cycle progress transform. */
	public Bone getBasePose() {
		return super.getBase();
	}
	
	@Override
	public String toString() {
		return "Combat #" + number + " " + phase + " " + sequence + " " + base;
	}

}
