/*
 * Supplies effect positions chosen at random on the segment between two endpoints copied in by the
 * factories; fromPoint makes both endpoints equal, so every position is that point.
 */
package unnamed;

public final class LinePosition extends PositionSource {
	
	/** Start of the line. */
	private final Vector3 a = new Vector3();

	/** End of the line. */
	private final Vector3 b = new Vector3();

	public static LinePosition fromPoint(Vector3 point) {
		LinePosition lp = new LinePosition();
		lp.a.copyFrom(point);
		lp.b.copyFrom(point);
		return lp;
	}

	public static LinePosition fromLine(Vector3 a, Vector3 b) {
		LinePosition lp = new LinePosition();
		lp.a.copyFrom(a);
		lp.b.copyFrom(b);
		return lp;
	}
	
	private LinePosition() {
	}
	
	@Override
	protected void computePosition(Vector3 out) {
		// nextFloat is in [0, 1), so the blend weight runs from a toward b without quite reaching
		// b.
		float dist = random.nextFloat();
		out.lerp(a, b, dist);
	}
	
	/** Copies both endpoints out. */
	protected void copyEndpoints(Vector3 outA, Vector3 outB) {
		outA.copyFrom(a);
		outB.copyFrom(b);
	}
}
