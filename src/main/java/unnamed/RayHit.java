package unnamed;

/**
 * Where a ray hit a mesh: distance along the ray, hit point, and the index
 * and item of the triangle that was hit.
 */
public class RayHit implements Comparable {
	public Vector3 hitPoint = new Vector3();
	public float distance;
	public int triangleIndex;
	public Shape item;
	@Override
	public int compareTo(Object arg0) {
		// sort near -to- far
		return compareDistance((RayHit) arg0);
	}
	@Override
	public String toString() {
		return "d " + distance + " " + hitPoint + " # " + triangleIndex;
	}
	public int compareDistance(RayHit other) {
		// Float.compare orders NaN distances after all others.
		return Float.compare(distance, other.distance);
	}
}
