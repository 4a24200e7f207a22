/*
 * Holds a triangle mesh as flat xyz vertex floats, three short indices per triangle and one Shape
 * per triangle. intersect tests a ray against every triangle and returns the hits sorted nearest
 * first.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;

public class TriangleMesh {
	private static Logger log = new Logger(TriangleMesh.class);
	public final int triangleCount;
	public final float[] vertices;
	public final short[] indices;
	public final Shape[] triangleItems;

	public TriangleMesh(int triangleCount, float[] vertices, short[] indices, Shape[] triangleItems) {
		this.triangleCount = triangleCount;
		this.vertices = vertices;
		this.indices = indices;
		this.triangleItems = triangleItems;
	}
	
	public ArrayList<RayHit> intersect(BonePose ray) {
		SystemClock.uptimeMillis();
		ArrayList<RayHit> rv = new ArrayList<RayHit>();
		RayHit temp = new RayHit();
		for (int t = 0, i = 0; t < triangleCount; t++) {
			short index0 = indices[i++];
			short index1 = indices[i++];
			short index2 = indices[i++];
			// Each index is multiplied by 3 to get that vertex's offset into the flat vertices
			// array.
			if (1 == ray.intersectTriangle(vertices, index0 * 3, index1 * 3, index2 * 3, temp)) {
				temp.triangleIndex = t;
				temp.item = triangleItems[t];
				rv.add(temp);
				// A new RayHit is made only after a hit, so failed tests reuse the same scratch
				// object.
				temp = new RayHit();
			}
		}
		Collections.sort(rv);
		SystemClock.uptimeMillis();
		return rv;
	}
}
