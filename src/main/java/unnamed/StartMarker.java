package unnamed;

/**
 * Marks the position and direction of a gesture's marker.
 */
public class StartMarker
{
	/** marker location, relative to the gesture center */
	public TimedPoint point;

	/** orientation, in degrees */
	private int orientation;

	/**
	 * Stores point as given, not a copy; Gesture shifts it after construction.
	 */
	StartMarker(TimedPoint point, int orientation)
	{
		this.point = point;
		this.orientation = orientation;
	}

	public int getRotation()
	{
		return orientation;
	}
}
