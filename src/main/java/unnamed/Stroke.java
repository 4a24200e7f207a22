package unnamed;

import java.util.ArrayList;

/**
 * One stroke of a gesture. For comparison, the stroke is resampled to exactly 25 points
 * spaced evenly along its path and centered on their centroid.
 */
public class Stroke {

	// Number of canonical sample points and of segments between them.
	public static final int NUM_CANONICAL_SAMPLES = 25;
	/**
	 * compare() walks these 24 segments index by index, so both strokes must be resampled to the
	 * same count.
	 */
	public static final int NUM_CANONICAL_SEGMENTS = NUM_CANONICAL_SAMPLES - 1;

	// Spacing of generated points when building a stroke from key points.
	static final float PIXELS_BETWEEN_SAMPLES = 20f;
	static final int MILLIS_BETWEEN_SAMPLES = 50;

	/** Raw points, as drawn or generated. */
	private ArrayList<TimedPoint> drawnPoints = new ArrayList<TimedPoint>(20);

	/** Precalculated cumulative distances along drawnPoints. */
	private float[] drawnDistances;
	
	/** Just like drawnDistances, but after resampling. */
	private float[] canonicalDistances;

	/**
	 * Resampled points, centered on their centroid.
	 * Length will be equal to NUM_CANONICAL_SAMPLES.
	 */
	private ArrayList<TimedPoint> canonicalPoints;

	/**
	* Precalculated segment vectors and lengths between canonical points, used by compare().
	*/
	private float[] deltaX, deltaY, vectorLen;

	public final String name;

	public Stroke(String name) {
		this.name = name;
	}

	// ---- drawnPoints ----

	public boolean addPoint(TimedPoint point)
	{
		// Dropping repeats means consecutive drawn points never share a position, so every drawn
		// segment has positive length.
		if (drawnPoints.size() > 0  &&  drawnPoints.get(drawnPoints.size()-1).samePosition(point))
			// Drop points at the same position as the previous one.
			return false;
		else
		{
			drawnPoints.add(point);
			// Clearing canonicalPoints lets the next resample() run again instead of returning
			// early.
			canonicalPoints = null;
			drawnDistances = null;
			canonicalDistances = null;
			return true;
		}
	}
	
	/** Return the total path length of the drawn points. */
	public float getLength()
	{
		return getDrawnLength();
	}

	public Bounds getCanonicalBounds()
	{
		// resample() must have produced canonical points first.
		Gesture.log.assertNotNull(canonicalPoints, "getCanonicalBounds canonical null");
		Bounds result = new Bounds();
		Vector3 tempVector = new Vector3();
		for (TimedPoint point : canonicalPoints)
		{
			tempVector.x = point.x;
			tempVector.y = point.y;
			result.include(tempVector);
		}
		return result;
	}

	//---- canonicalPoints ----

	/**
	 * Resamples the drawn points to exactly NUM_CANONICAL_SAMPLES points and precalculates
	 * the segment vectors used by compare(). Does nothing if already done or if there are
	 * fewer than two drawn points.
	 */
	/* package */ final void resample()
	{
		if (canonicalPoints != null)
			return;
		computeDrawnDistances();
		// With fewer than two points, canonicalPoints and the segment arrays stay null, so
		// compare() cannot use this stroke.
		if (drawnDistances.length < 2)
			return;

		// Resample the path to fixed length.

		canonicalPoints = new ArrayList<TimedPoint>(NUM_CANONICAL_SAMPLES);
		for (int index = 0; index < NUM_CANONICAL_SAMPLES; index++)
		{
			// index / 24 runs 0, 1/24, ..., 1, so the first and last drawn points are both
			// samples.
			float alongStroke = ((float) index) / (NUM_CANONICAL_SAMPLES - 1);
			TimedPoint samplePoint = sampleDrawnAt(alongStroke);
			canonicalPoints.add(samplePoint);
		}
		
		// Shift each sample point so that centroid is at (x, y) = (0, 0).

		float meanX = 0f, meanY = 0f;
		for (TimedPoint point : canonicalPoints)
		{
			meanX += point.x;
			meanY += point.y;
		}
		// Shifting does not change the deltas below; centering affects only getCanonicalBounds and
		// sampleCanonicalAt.
		float scale = 1f / canonicalPoints.size();
		meanX *= scale;
		meanY *= scale;
		for (TimedPoint point : canonicalPoints)
		{
			point.x -= meanX;
			point.y -= meanY;
		}
		
		// Precalculate change in x, change in y, and segment vector length between each pair of sample points.

		deltaX = new float[NUM_CANONICAL_SEGMENTS];
		deltaY = new float[NUM_CANONICAL_SEGMENTS];
		vectorLen = new float[NUM_CANONICAL_SEGMENTS];
		TimedPoint prevPoint = canonicalPoints.get(0);
		for (int i = 1; i < NUM_CANONICAL_SAMPLES; i++)
		{
			TimedPoint point = canonicalPoints.get(i);
			float dx = point.x - prevPoint.x;
			float dy = point.y  -  prevPoint.y;
			deltaX[i-1] = dx;
			deltaY[i-1] = dy;
			vectorLen[i-1] = (float) Math.sqrt(dx*dx + dy*dy);
			prevPoint = point;
		}		
	}

	//---- drawDistances ----
	
	/**
	 * Precalculates cumulative distances between the points in drawnPoints.
	 */
	private void computeDrawnDistances()
	{
		if (drawnDistances != null)
			return;
		drawnDistances = new float[drawnPoints.size()];
		// Needs at least one drawn point, since an empty stroke has no index 0 here and getLength
		// on it throws.
		drawnDistances[0] = 0f;
		float distance = 0f;
		for (int i = 1; i < drawnPoints.size(); i++)
		{
			distance += drawnPoints.get(i).distanceTo(drawnPoints.get(i-1));
			drawnDistances[i] = distance;
		}
	}

	/** Returns total path length from 0 to 1 (end of path). */
	private float getDrawnLength()
	{
		computeDrawnDistances();
		return drawnDistances[drawnDistances.length-1];
	}
	
	//---- canonicalDistances ----

	private void computeCanonicalDistances()
	{
		if (canonicalDistances != null)
			return;
		canonicalDistances = new float[canonicalPoints.size()];
		canonicalDistances[0] = 0f;
		float distance = 0f;
		for (int i = 1; i < canonicalPoints.size(); i++)
		{
			distance += canonicalPoints.get(i).distanceTo(canonicalPoints.get(i-1));
			canonicalDistances[i] = distance;
		}
	}

	/** Returns total path length from 0 to 1 (end of path). */
	private float getCanonicalLength()
	{
		computeCanonicalDistances();
		return canonicalDistances[canonicalDistances.length-1];
	}

	//---- sample points ----
	
	/**
	 * Return stylus drawn location at midPoint, between 0 (start) and 1 (end).
	 * A midPoint of 0.5 returns the halfway point by path-follow distance (not by chronological time).
	 */
	private TimedPoint sampleDrawnAt(float midPoint)
	{
		if (drawnDistances.length < 2)
			Gesture.log.fatal("sampleDrawnPathDistance, drawnDistance.length "+drawnDistances.length);
		float atDistance = midPoint * getDrawnLength();
		TimedPoint fromPoint = null;
		TimedPoint toPoint = null;
		float lerp = 0f;
		// Finds the first point whose cumulative distance reaches atDistance. With distances [0,
		// 10, 30] and midPoint 0.5, atDistance is 15, i is 2 and lerp is 0.25. midPoint must lie
		// in 0..1, or no segment is found and fromPoint stays null.
		for (int i = 1; i < drawnDistances.length; i++)
		{
			if (drawnDistances[i] >= atDistance)
			{
				fromPoint = drawnPoints.get(i-1);
				toPoint = drawnPoints.get(i);
				float segmentDistance = drawnDistances[i] - drawnDistances[i-1];
				lerp = 0f;
				if (segmentDistance > 0f)
					lerp = (atDistance - drawnDistances[i-1]) / segmentDistance;
				break;
			}
		}

		float complement = 1f - lerp;
		float x = complement * fromPoint.x  +  lerp * toPoint.x;
		float y = complement * fromPoint.y  +  lerp * toPoint.y;
		// Time is interpolated with the same lerp: t from 100 to 150 with lerp 0.25 gives 112.
		long timeDelta = (long) (lerp * (int) (toPoint.t - fromPoint.t));
		long time = fromPoint.t + timeDelta;
		return new TimedPoint(x, y, time);
		
	}

	/**
	 * Return resampled location at midPoint, between 0 (start) and 1 (end).
	 * A midPoint of 0.5 returns the halfway point by path-follow distance (not by chronological time).
	 */
	public TimedPoint sampleCanonicalAt(float midPoint)
	{
		// Needs resample() done first. canonicalDistances is then computed once and cached.
		float atDistance = midPoint * getCanonicalLength();
		TimedPoint fromPoint = null;
		TimedPoint toPoint = null;
		float lerp = 0f;
		for (int i = 1; i < canonicalDistances.length; i++)
		{
			if (canonicalDistances[i] >= atDistance)
			{
				fromPoint = canonicalPoints.get(i-1);
				toPoint = canonicalPoints.get(i);
				float segmentDistance = canonicalDistances[i] - canonicalDistances[i-1];
				lerp = 0f;
				if (segmentDistance > 0f)
					lerp = (atDistance - canonicalDistances[i-1]) / segmentDistance;
				break;
			}
		}

		float complement = 1f - lerp;
		float x = complement * fromPoint.x  +  lerp * toPoint.x;
		float y = complement * fromPoint.y  +  lerp * toPoint.y;
		long timeDelta = (long) (lerp * (int) (toPoint.t - fromPoint.t));
		long time = fromPoint.t + timeDelta;
		return new TimedPoint(x, y, time);
		
	}

	//---- path comparison ----
	
	/**
	 * Compare one gesture path sketched by the player against a gesture template. The sketched path
	 * is tried rotated by -15, 0 and +15 degrees.
	 * @param sketchedPath the path drawn by the player
	 * @param template a recognizable gesture
	 * @return the score of the best match, from 0 to 1
	 */
	public static float compare(Stroke sketchedPath, Stroke template)
	{
		// Half range of orientations tried.

		float orientationAngleRangeDegrees = 15f;
 		// Both strokes must have been resampled, or the segment arrays read below are null.
 		float orientationAngleRadians = (float) Math.toRadians(orientationAngleRangeDegrees);

		// Maximum angle for two drawn segments to qualify as parallel.

		float parallelToleranceDegrees = 30f;
		float parallelThreshold = (float) Math.cos(Math.toRadians(parallelToleranceDegrees));

		float score = Float.NEGATIVE_INFINITY;
		float squaredAngularError = Float.NEGATIVE_INFINITY;

		// Only the sketched segments are rotated, by -15, 0 and +15 degrees; the template stays
		// fixed.
		float[] orients = new float[]{(float) Math.toRadians(-orientationAngleRangeDegrees), 0f, orientationAngleRadians};

		for (float phi : orients)
		{
			float sn = (float) Math.sin(phi);
			float cs = (float) Math.cos(phi);
			float totalVectorScore = 0;
			float totalSqrAngularError = 0;
			for (int bc = 0; bc < NUM_CANONICAL_SEGMENTS; bc++)
			{
				// The segment score is based on the cosine of the angle between corresponding segment vectors (dot product).

				float count1 = sketchedPath.deltaX[bc],  rX = sketchedPath.deltaY[bc];
				float count2 = template.deltaX[bc],  rY = template.deltaY[bc];
				// Standard 2D rotation of the sketched segment by phi.
				float x = count1 * cs - rX * sn, y = count1 * sn + rX * cs;
				float magnitude1 = sketchedPath.vectorLen[bc], magnitude2 = template.vectorLen[bc];
				// The dot product divided by both lengths is the cosine of the angle between
				// segments. Subtracting cos 30 degrees (0.866) makes 30 degrees the zero point.
				float vectorScore = (x * count2  +  y * rY) / (magnitude1 * magnitude2) - parallelThreshold;

				// Rescale score: angles better than parallel score up to +1, worse angles down to -1.

				float parallelDenom = 1f - parallelThreshold;
				if (vectorScore > 0f)
					vectorScore *= 1f / parallelDenom;	// e.g. vector angle  0 to 30 degrees yields score +1.0 to 0.0
				else
				{
					// e.g. vector angle 30 to 180 degrees yields score 0.0 to -1.5, clamped to -1.
					vectorScore *= 3f / 2f / (1f + parallelThreshold);
					// A 90 degree angle gives (0 - 0.866) * 0.804 = -0.70.
					vectorScore = Math.max(-1f, vectorScore);
				}
						
				float parallelBase = Math.max(0f, vectorScore);
				float angularError =   parallelBase * parallelBase;

				totalVectorScore += vectorScore;
				totalSqrAngularError += angularError;
			}

			// The rotation with the best total wins. Averaging over 24 segments below gives -1 to
			// 1, and negatives become 0, so the result lies in 0 to 1. For example, 24 parallel
			// segments sum to 24 and average to 1.
			if (totalVectorScore > score)
				score = totalVectorScore;
			squaredAngularError = Math.max(squaredAngularError, totalSqrAngularError);
		}
		
		score *= 1f / NUM_CANONICAL_SEGMENTS;
		if (score < -1f)
			score = -1f;
		float error = squaredAngularError * (1f / NUM_CANONICAL_SEGMENTS);
		if (!(score > 0f))
			score = 0f;			// will yield 0 if score is NaN
		return score;
	}

	public String toString() 
	{
		// canonicalPoints is null before resample(), and string concatenation then prints "null".
		String result = name + " " + canonicalPoints;
		return result;
	}

}
