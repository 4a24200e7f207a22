package unnamed;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * Gestures are shapes that can be matched against strokes drawn by the player.
 *
 */
public class Gesture
{
	static Logger log = new Logger(Gesture.class);
	
	/**
	 * Static fields initialize in textual order, so this list must stay above the gesture
	 * constants that add themselves to it. Otherwise createOriented would add to a null list.
	 */
	public static ArrayList<Gesture> gestures = new ArrayList<Gesture>();

	/**
	 * One-directional gestures hold a single stroke, so a straight line drawn the opposite way
	 * scores 0. The start marker shows which way to draw.
	 */
	public static final Gesture LEFT_TO_RIGHT = createOriented("LEFT_TO_RIGHT", Difficulty2.LEVEL_BASIC,
		new TimedPoint[]{new TimedPoint(-10, 0), new TimedPoint(10, 0)},
		0, 0.75f);
	public static final Gesture RIGHT_TO_LEFT = createOriented("RIGHT_TO_LEFT", Difficulty2.LEVEL_BASIC,
		reversePoints(new TimedPoint[]{new TimedPoint(-10, 0), new TimedPoint(10, 0)}),
		180, 0.75f);
	public static final Gesture TOP_TO_BOTTOM = createOriented("TOP_TO_BOTTOM", Difficulty2.LEVEL_BASIC,
		new TimedPoint[]{new TimedPoint(0, -10), new TimedPoint(0, 10)},
		90, 0.75f);
	public static final Gesture BOTTOM_TO_TOP = createOriented("BOTTOM_TO_TOP", Difficulty2.LEVEL_BASIC,
		new TimedPoint[]{new TimedPoint(0, 10), new TimedPoint(0, -10)},
		270, 0.75f);

	public static final Gesture UL_TO_LR = createOriented("UL_TO_LR", Difficulty2.LEVEL_BASIC,
		new TimedPoint[]{new TimedPoint(-10, -10), new TimedPoint(10, 10)},
		45, 0.75f);
	public static final Gesture UR_TO_LL = createOriented("UR_TO_LL", Difficulty2.LEVEL_BASIC,
		mirrorX(new TimedPoint[]{new TimedPoint(-10, -10), new TimedPoint(10, 10)}),
		135, 0.75f);

	/**
	 * Bidirectional gestures hold the forward and the reversed stroke, so either drawing direction
	 * can match.
	 */
	public static final Gesture L_FORWARD = createBidirectional("L_FORWARD", Difficulty2.LEVEL_BASIC,
		new TimedPoint[]{new TimedPoint(-5, -10), new TimedPoint(-5, 10), new TimedPoint(5, 10)},
		0.45f);
	/**
	 * The stretched variant adds two more strokes but leaves normalizedPoints, getPath and the
	 * center unchanged, since only the first added stroke sets them.
	 */
	static 
	{
		// Add a horizontally stretched variant.
		L_FORWARD.addStrokeBothWays(scalePoints(
			new TimedPoint[]{new TimedPoint(-5, -10), new TimedPoint(-5, 10), new TimedPoint(5, 10)}, 1.4f, 1.0f));
	}

	public static final Gesture L_REVERSE = createBidirectional("L_REVERSE", Difficulty2.LEVEL_BASIC,
		mirrorX(new TimedPoint[]{new TimedPoint(-5, -10), new TimedPoint(-5, 10), new TimedPoint(5, 10)}),
		0.45f);
	static 
	{
		// Add a horizontally stretched variant.
		L_REVERSE.addStrokeBothWays(scalePoints(
			mirrorX(new TimedPoint[]{new TimedPoint(-5, -10), new TimedPoint(-5, 10), new TimedPoint(5, 10)}), 1.4f, 1.0f));
	}

	public static final Gesture V_UPRIGHT = createBidirectional("V_UPRIGHT", Difficulty2.LEVEL_BASIC,
		new TimedPoint[]{new TimedPoint(-5, -10), new TimedPoint(0, 10), new TimedPoint(5, -10)},
		0.45f);

	public static final Gesture V_INVERTED = createBidirectional("V_INVERTED", Difficulty2.LEVEL_BASIC,
		mirrorY(new TimedPoint[]{new TimedPoint(-5, -10), new TimedPoint(0, 10), new TimedPoint(5, -10)}),
		0.45f);

	public static final Gesture LIGHTNING = createBidirectional("LIGHTNING", Difficulty2.LEVEL_ONE,
		new TimedPoint[]{new TimedPoint(0, 0), new TimedPoint(15, 10), new TimedPoint(0, 20), new TimedPoint(15, 30)},
		0.45f);

	public static final Gesture TABLE = createBidirectional("TABLE", Difficulty2.LEVEL_ONE,
		new TimedPoint[]{new TimedPoint(0, 20), new TimedPoint(20, 0), new TimedPoint(0, 0), new TimedPoint(20, 20)},
		0.45f);
	
	public static final Gesture HALF_CIRCLE = createBidirectional("HALF_CIRCLE", Difficulty2.LEVEL_ONE,
			makeHalfCircle(),
			0.45f);
	
	/**
	 * makeHalfCircle runs before this declaration. That works only because a static final int with
	 * a literal initializer is a compile-time constant; a value computed at runtime would still be
	 * 0 there.
	 */
	private static final int HALF_CIRCLE_POINTS = 20;
	private static TimedPoint[] makeHalfCircle()
	{
		TimedPoint[] points = new TimedPoint[HALF_CIRCLE_POINTS];
		for (int i=0; i<points.length; i++)
		{
			// a runs from 0 up to 19/20 of pi. The arc starts at (0, 10), reaches x = 15 at pi/2
			// and stops near (2.35, -9.88) rather than at (0, -10).
			float a = (float) i / (float) points.length * (float) Math.PI;
			points[i] = new TimedPoint(15 * (float) Math.sin(a), 10 * (float) Math.cos(a));
		}
		return points;
	}


	/** 
	 * Adds a new one-directional gesture to the list, with a start marker oriented as indicated.
	 * @param name unique descriptive name string 
	 * @param difficulty level at which the gesture is available
	 * @param points point data (must have at least one point)
	 * @param startOrientation of start marker, in angles from 0 to 360
	 * @param qualityLevel divisor applied to match scores
	 */
	private static Gesture createOriented(String name, Difficulty2 difficulty, TimedPoint[] points,
		int startOrientation, float qualityLevel)
	{
		Gesture gesture = new Gesture(name, difficulty, qualityLevel);
		gestures.add(gesture);
		// addStroke must run first, because it sets centerX and centerY, which setStartMarker
		// subtracts.
		gesture.addStroke(points);
		gesture.setStartMarker(points, startOrientation);
		return gesture;
	}

	/** Adds a new bi-directional (reversible) gesture to the list. */
	private static Gesture createBidirectional(String name, Difficulty2 difficulty, TimedPoint[] points, float qualityLevel)
	{
		Gesture gesture = new Gesture(name, difficulty, qualityLevel);
		gestures.add(gesture);
		gesture.addStroke(points);
		gesture.addStroke(reversePoints(points));
		return gesture;
	}

	public static Gesture findByName(String name)
	{
		for (Gesture gesture : gestures)
			if (gesture.name.equals(name))
				return gesture;
		return null;
	}

	private static Stroke buildStroke(TimedPoint[] points, String name)
	{
		Stroke stroke = new Stroke(name);
		long time = 0;

		// Add sub-points for moving between key gesture points.

		for (int i=0; i < points.length - 1; i++)
		{
			TimedPoint p1 = points[i];
			TimedPoint p2 = points[i+1];
			float dx = p2.x - p1.x;
			float dy = p2.y - p1.y;
			// One generated point per started 20 pixels, from p1 up to but not including p2.
			// Lengths 20, 28.3 and 40 give 1, 2 and 2 points. The 0.001 keeps an exact multiple
			// from gaining an extra point, and a zero-length segment gives 0.
			int subPoints = (int) Math.floor((p1.distanceTo(p2) - .001f)  / Stroke.PIXELS_BETWEEN_SAMPLES) + 1;

			for (int ii=0; ii < subPoints; ii++)
			{
				// along stays below 1, so p2 itself comes from the next segment or from the final
				// addPoint.
				float along = ((float) ii) / subPoints;
				float x = p1.x + along * dx;
				float y = p1.y + along * dy;
				stroke.addPoint(new TimedPoint(x, y, time));
				// Generated strokes get synthetic timestamps, 50 ms per point.
				time += Stroke.MILLIS_BETWEEN_SAMPLES;
			}
		}

		// Add final key gesture point.

		TimedPoint lastPoint = points[points.length-1];
		stroke.addPoint(new TimedPoint(lastPoint.x, lastPoint.y, time));

		// Templates are resampled once here so compare() can read their segment data.
		stroke.resample();
		return stroke;
	}

	/** Copies a point list, mirrored across the vertical axis. */
	private static TimedPoint[] mirrorX(TimedPoint[] source)
	{
		TimedPoint[] result = new TimedPoint[source.length];
		int index = 0;
		for (TimedPoint p : source)
			result[index++] = new TimedPoint(-p.x, p.y, p.t);
		return result;
	}

	/** Copies a point list, mirrored across the horizontal axis. */
	private static TimedPoint[] mirrorY(TimedPoint[] source)
	{
		TimedPoint[] result = new TimedPoint[source.length];
		int index = 0;
		for (TimedPoint p : source)
			result[index++] = new TimedPoint(p.x, -p.y, p.t);
		return result;
	}

	/** Copies a point list, scaled by different factors in the X and Y directions. */
	private static TimedPoint[] scalePoints(TimedPoint[] source, float factorX, float factorY)
	{
		TimedPoint[] result = new TimedPoint[source.length];
		int index = 0;
		for (TimedPoint p : source)
			result[index++] = new TimedPoint(p.x * factorX, p.y * factorY, p.t);
		return result;
	}

	/** Copies a point list in reverse order; the points themselves are shared. */
	private static TimedPoint[] reversePoints(TimedPoint[] source)
	{
		TimedPoint[] result = new TimedPoint[source.length];
		for (int i=0; i<source.length; i++)
			result[i] = source[source.length-i-1];
		return result;
	}

	/**
	 * A deep copy is needed because centerPoints shifts normalizedPoints in place, and buildStroke
	 * still reads the caller's array afterwards.
	 */
	private static TimedPoint[] copyPoints(TimedPoint[] source)
	{
		TimedPoint[] result = new TimedPoint[source.length];
		for (int i=0; i<source.length; i++)
			result[i] = new TimedPoint(source[i]);
		return result;
	}

	/**
	 * drawnStroke needs at least two distinct points, or resample leaves no segment data for
	 * compare(). The best match over all strokes is divided by scale and capped at 2. A match of 1
	 * gives 1.33 with scale 0.75, and 2.22, capped to 2, with scale 0.45.
	 */
	public float score(Stroke drawnStroke)
	{
		drawnStroke.resample();
		float score = Float.NEGATIVE_INFINITY;
		for (Stroke shapeStroke : strokes)
			score = Math.max(score, Stroke.compare(drawnStroke, shapeStroke));
		
		score /= scale;
		
		if (score > 2)
			score = 2;

		return score;
	}

	/**
	 * The first stroke is built from the points exactly as passed in, before any reversal.
	 */
	public Stroke getFirstStroke()
	{
		return strokes.get(0);
	}


	// ----------------------------------- Instance data and initialization -----------------------------------

	/** descriptive name */
	public String name;

	/** level at which the gesture is available */
	public Difficulty2 difficulty;

	/** divisor applied to match scores */
	public float scale;

	/** start marker location and orientation */
	public StartMarker startMarker;

	/** centered copy of the first stroke's shape points */
	private TimedPoint[] normalizedPoints;

	/** for centering normalizedPoints */
	private float centerX, centerY;

	/** One stroke for unidirectional gestures, two or more strokes for bi-directional. */
	private ArrayList<Stroke> strokes;

	private Gesture(String description, Difficulty2 difficulty, float scale)
	{
		this.name = description;
		this.difficulty = difficulty;
		this.scale = scale;
		this.strokes = new ArrayList<Stroke>();
	}

	private void addStroke(TimedPoint[] points)
	{
		// Only the first stroke sets normalizedPoints and the center. Later reversed or stretched
		// strokes leave getPath and the start marker offset unchanged.
		if (normalizedPoints == null)
		{
			normalizedPoints = copyPoints(points);
			centerPoints();
		}
		
		Stroke stroke = buildStroke(points, this.name);
		strokes.add(stroke);
	}

	/**
	 * Centers on the bounding-box midpoint, not the centroid that Stroke uses. LIGHTNING spans x
	 * 0..15 and y 0..30, so its center is (7.5, 15).
	 */
	private void centerPoints()
	{
		// Negative MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float, not
		// the most negative.
		float xMin = Float.MAX_VALUE, xMax = - Float.MAX_VALUE;
		float yMin = Float.MAX_VALUE, yMax = - Float.MAX_VALUE;

		for (TimedPoint p : normalizedPoints)
		{
			if (p.x < xMin)
				xMin = p.x;
			if (p.x > xMax)
				xMax = p.x;
			if (p.y < yMin)
				yMin = p.y;
			if (p.y > yMax)
				yMax = p.y;
		}

		centerX = 0.5f * (xMin + xMax);
		centerY = 0.5f * (yMin + yMax);

		for (TimedPoint point : normalizedPoints)
		{
			point.x -= centerX;
			point.y -= centerY;
		}
	}


	private void setStartMarker(TimedPoint[] points, int orientation)
	{
		// Copied so the shift below does not move the point inside the caller's array. The marker
		// sits on the last point of points, in the same centered coordinates as getPath.
		TimedPoint lastPosition = new TimedPoint(points[points.length-1]);
		this.startMarker = new StartMarker(lastPosition, orientation);
		this.startMarker.point.x -= centerX;
		this.startMarker.point.y -= centerY;
	}

	/**
	 * Draws the first stroke's key points in centered coordinates; normalizedPoints is set only
	 * once addStroke has run.
	 */
	public Path getPath()
	{
		Path path = new Path();
		TimedPoint first = normalizedPoints[0];
		path.moveTo(first.x, first.y);
		for (int i=1; i<normalizedPoints.length; i++)
		{
			TimedPoint next = normalizedPoints[i];
			path.lineTo(next.x, next.y);
		}
		return path;
	}

	private void addStrokeBothWays(TimedPoint[] points)
	{
		addStroke(points);
		// Each variant gets both directions, as in createBidirectional.
		addStroke(reversePoints(points));
	}

	@Override
	public String toString()
	{
		return name;
	}
}
