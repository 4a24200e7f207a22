package unnamed;

/**
 * This is a time-agnostic construct; a Segment joins two ControlPoints.
 */
class ControlPoint {
	/**
	 * Tangents are built lazily from speed, or from the path's endTangent.
	 */
	final SplinePath path; // for endTangent
	private final int number;
	final Bone point;
	/** Constraint for segment derivatives adjacent to this ControlPoint. */
	final float speed;
	
	private Vector3 tangent; // computed from endTangent or speed, and the point's rotation

	ControlPoint(SplinePath path, int number, Bone point, float speed) {
		this.path = path;
		this.number = number;
		this.point = new Bone(point);
		this.speed = speed;
	}

	final boolean usesEndTangent() {
		// endTangent applies only to a zero-speed point on a path with a nonzero endTangent.
		return path.endTangent != 0 && speed == 0;
	}

	final Vector3 getTangent() {
		// Computed once, so later changes to the point's rotation do not change the tangent.
		if (tangent == null) {
			float t = usesEndTangent() ? path.endTangent : speed;
			tangent = new Vector3(0, 0, -t); // tangent space front direction faces -Z
			point.rotation.rotateVector(tangent, tangent);
		}
		return tangent;
	}
	
	@Override public String toString() {
		return "CP #" + number + " " + point + ", tan " + tangent + ", speed " + speed;
	}

}
