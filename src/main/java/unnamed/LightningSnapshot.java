/*
 * Captures the seeds, endpoints, color, width and two-sided flag a renderer needs to regenerate
 * the same bolt pattern later, since its generation reseeds from these seeds alone.
 */
package unnamed;

/**
 * SizedNode saving the seeds, endpoints and appearance
 * of a {@link LightningRenderer}.
 */
class LightningSnapshot extends SizedNode {
	final Vector3 startPoint = new Vector3();
	final Vector3 endPoint = new Vector3();
	final ColorTween color = new ColorTween();
	final float width;
	final boolean twoSided;
	final long seedA, seedB;
	
	LightningSnapshot(LightningRenderer bolt) {
		seedA = bolt.seedA;
		seedB = bolt.seedB;
		startPoint.copyFrom(bolt.startPoint);
		endPoint.copyFrom(bolt.endPoint);
		color.copyFrom(bolt.color);
		width = bolt.width;
		twoSided = bolt.twoSided;
	}
	
	@Override
	protected int computeSize() {
		// Counts two headed three-float vectors, one headed four-float color, and fixed sixteen
		// and eight bytes.
		return 2 * (getHeaderSize() + 4 + 3 * 4) + 16 + (getHeaderSize() + 4 + 4 * 4) + 8;
	}
}
