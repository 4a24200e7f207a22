package unnamed;

import java.util.Random;

public class SineWobblePosition extends PositionSource {

	/**
	 * Holds 101 sin and cos pairs at steps of 2*PI/100, so entries 100 and 0 share one angle and
	 * an index near the end still has a next pair.
	 */
	private static float[] sineTable;
	
	/** Logger for this class. */
	private static Logger log = new Logger(SineWobblePosition.class);

	public static SineWobblePosition create() {
		return new SineWobblePosition();
	}

	
	/** Builds the shared table of sin and cos pairs. */
	private static synchronized void buildSineTable(Random r) {
		// Built once and shared; the Random argument is not used.
		if (sineTable == null) {
			final int res = 100;
			final int n = 2 * (res + 1);
			final float step = 0.06283186f;  // about 2*PI / res
			final float[] data = new float[n];
			for (int i = 0; i < res+1; i++) {
				float t = i * step;
				int j = 2 * i;
				data[j] = (float)(Math.sin(t));
				data[j+1] = (float)(Math.cos(t));
			}
			sineTable = data;
		}
	}

	/** Origin point. */
	private Vector3 origin;
	
	/** Height range around the origin. */
	private float width;
	
	/** Radius it can wobble in. */
	private float radius;


	private SineWobblePosition() {
		origin = new Vector3(0,0,0);
		
		// Use Random parent.
		buildSineTable(random);
		
		// Default height range 150 and radius 600 until setSize is called.
		setSize(150, 600);
	}
	
	/**
	 * Says where it's fixed to, which can vary.
	 * 
	 * @param v
	 */
	public void setOrigin(Vector3 v) {
		origin.copyFrom(v);
	}

	/**
	 * Sets the height range and radius.
	 * 
	 * @param _width
	 * @param _radius
	 */
	public void setSize(float _width, float _radius) {
		width = _width;
		radius = _radius;
	}
	
	/** Picks a random point on a circle around the origin, at a random height. */
	@Override
	protected void computePosition(Vector3 out) {
		// f is in [0, 100), so i is at most 198 and i+3 at most 201, the last entry of the table.
		final float f = random.nextFloat() * 100;
		final float base = (float)(Math.floor(f));
		final int i = (int)base * 2;  // skip by 2
		final float part = f - base;
		final float part1 = 1 - part;
		// Blends adjacent table angles by the fractional part; for example f = 12.25 blends pairs
		// 12 and 13 at 0.75 and 0.25.
		float cosX = part1 * sineTable[i+1] + part * sineTable[i+3];
		float sinZ = part1 * sineTable[i+0] + part * sineTable[i+2];
		// The height offset is uniform in [-width/2, width/2).
		float y = width * (random.nextFloat() - .5f);
		out.x = cosX * radius + origin.x;
		out.z = sinZ * radius + origin.z;
		out.y = origin.y + y;
	}
	
}
