/*
 * A mutable 2D point with a time stamp; strokes sum distanceTo for path length and use
 * samePosition to drop repeated positions.
 */
package unnamed;

public final class TimedPoint 
{
	public float x, y;
	public long t;

	/** Constructs a point at location (0, 0), time 0. */
	public TimedPoint()
	{
	}

	public TimedPoint(float x, float y)
	{
		this.x = x;
		this.y = y;
		this.t = 0;
	}

	public TimedPoint(float x, float y, long t)
	{
		this.x = x;
		this.y = y;
		this.t = t;
	}

	/** Copy constructor. */
	public TimedPoint(TimedPoint copyThis)
	{
		this.x = copyThis.x;
		this.y = copyThis.y;
		this.t = copyThis.t;
	}

	public float distanceTo(TimedPoint that)
	{
		float dx = this.x - that.x;
		float dy = this.y - that.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public boolean samePosition(TimedPoint that)
	{
		// Exact float comparison with no tolerance, so points that differ by any tiny amount count
		// as distinct.
		return this.x == that.x && this.y == that.y;
	}

	@Override
	public String toString() {
		String result = StringUtil.format("(%+.3f, %+.3f)", x, y);
		return result;
	}

}
