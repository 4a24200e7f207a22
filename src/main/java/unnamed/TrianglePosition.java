package unnamed;

public class TrianglePosition extends PositionSource {
	
	/**
	 * Origin and two edge vectors; positions are origin + s * edge1 + t * edge2
	 * with s and t each random in [0, 1).
	 */
	private Vector3 origin, edge1, edge2;
	
	public static TrianglePosition create(Vector3 origin, Vector3 a, Vector3 b) {
		TrianglePosition tp = new TrianglePosition();
		// All three vectors are copied so the caller's vectors can change afterwards.
		tp.origin = new Vector3(origin);
		tp.edge1 = new Vector3(a);
		tp.edge2 = new Vector3(b);
		return tp;
	}
	
	private TrianglePosition() {
	}
	
	@Override
	protected void computePosition(Vector3 out) {		
		// s and t are independent, so points cover the whole parallelogram, not only the triangle.
		float s = random.nextFloat();
		float t = random.nextFloat();
		out.x = origin.x + s * edge1.x + t * edge2.x;
		out.y = origin.y + s * edge1.y + t * edge2.y;
		out.z = origin.z + s * edge1.z + t * edge2.z;
	}

}
