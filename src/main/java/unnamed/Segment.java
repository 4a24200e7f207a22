/*
 * A piece of a SplinePath between two ControlPoints, timed on the path's clock: duration is the
 * straight distance over the average point speed, and the piece ends at startTime plus duration.
 * evaluate maps a clock time to w in [0,1) and blends the points, and subclasses may replace the
 * plain interpolate. Tangents are the control point tangents scaled by duration, cached on first
 * use.
 */
package unnamed;

/**
 * This represents an edge between Control Points in a Spline Path, and maps its parameter to
 * time 0..duration.
 */
public class Segment {

	private Vector3 startTangentCache, endTangentCache;

	protected float duration;
	final SplinePath path;

	/** obtained from spline path */
	protected final ControlPoint start, end;
	protected final float straightDistance;

	protected float speed; // = (start.speed + end.speed)/2

	/** clock time */
	protected float startTime; // = prev.endTime
	/** clock time */
	protected float endTime;

	Segment(SplinePath spline, ControlPoint start, ControlPoint end, float startTime) {
		this.path = spline;
		this.start = start;
		this.end = end;
		this.straightDistance = start.point.distanceTo(end.point);
		SplinePath.log.assertTrue(straightDistance > 0, "straightDistance ", straightDistance);

		// Distance 3 with point speeds 1 and 2 gives speed 1.5 and duration 2.
		speed = 0.5f*(start.speed + end.speed);
		computeDuration();
		this.startTime = startTime;
		endTime = this.startTime+duration;
		SplinePath.log.assertFalse(Float.isNaN(duration), "duration NaN");
	}

	public void setSpeed(float speed) {
		this.speed = speed;
		computeDuration();
		endTime = startTime+duration;
	}

	protected void computeDuration() {
		duration = straightDistance/speed;
	}

	/**
	 * Half-open, so a shared boundary time belongs to the later segment.
	 */
	final boolean containsTime(float t) {
		return t >= startTime && t < endTime;
	}
	
	/** t is time, w-normalized [0,1] is parameter */
	public final float evaluate(float t, Bone pose) {
		float d = duration;
		SplinePath.log.assertTrue(d > 0 && d < 1000000, "bad duration ", d);
		// startTime 2, duration 4 and t 3 give w 0.25.
		float w = (t - startTime)/duration;
		SplinePath.log.assertTrue(w >= 0 && w < 1, "w out of range ", w);
		interpolate(w, pose);
		return w;
	}

	public void interpolate(float w, Bone pose) {
		pose.interpolate(start.point, end.point, w);
	}

	public Vector3 getStartTangent() {
		if (startTangentCache == null) {
			// Scales its own new vector, so the control point's cached tangent is untouched.
			startTangentCache = new Vector3(start.getTangent()); 
			startTangentCache.scale(duration);
		}
		startTangentCache.warnIfNaN();
		return startTangentCache;
	}

	public Vector3 getEndTangent() {
		if (endTangentCache == null) {
			endTangentCache = new Vector3(end.getTangent()); 
			endTangentCache.scale(duration);
		}
		endTangentCache.warnIfNaN();
		return endTangentCache;
	}

}
