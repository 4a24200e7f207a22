package unnamed;

import java.util.Random;

/**
 * A wrapper around a {@link LightningRenderer} that lets it
 * appear to burst intermittently around a line.
 */
public class Bolt {
	private float startFrac, endFrac, duration;
	private float midFrac, lateFrac, offsetX, offsetY;
	private final Random random = new Random();
	private final Vector3 position = new Vector3(), target = new Vector3();
	private final Vector3 endPoint = new Vector3(), startPoint = new Vector3();
	private float startTime = 0f;
	private Vector3 normal = new Vector3();
	private final ColorTween color;
	private final boolean branching;
	final LightningRenderer renderer;
	private Vector3 perpU, perpV;
	
	/**
	 * Create a single bolt of lightning that wanders around the
	 * line between two points.
	 * 
	 * @param a
	 *          One end of the line.
	 * @param b
	 *          The other end of the line.
	 * @param baseColor
	 *          Initial color for the animated bolt.
	 * @param branching
	 *          If true, draw branches outward from the line.
	 */
	public Bolt(Vector3 a, Vector3 b, ColorTween baseColor, boolean branching) {
		// Each bolt animates its own copy of the color.
		this.color = baseColor.copyColor();
		this.branching = branching;
		renderer = new LightningRenderer(LineSize.SMALL);
		renderer.setThickDepth(1);
		startTime = 0;
		startPoint.copyFrom(a);
		endPoint.copyFrom(b);
		if (branching) {
			Vector3 axis = new Vector3();
			perpU = new Vector3();
			perpV = new Vector3();
			endPoint.subtractInto(startPoint, axis);
			axis.perpendicularBasis(perpU, perpV, normal);
		}
	}
	
	private void reset(float now, float power) {
		startTime = now;
		// Each burst lasts between 0.3 and 0.6 time units.
		duration = 0.3f + 0.3f * random.nextFloat();
		startFrac = random.nextFloat();
		// endFrac lies within 0.2 + power of startFrac, clamped to [0, 1].
		endFrac = jitter(startFrac, power);

		if (branching) {
			/*
			 * If branching, the bolt sprays off the line in a random
			 * direction perpendicular to the line.
			 */
			float d = 300;
			float a = 2f * (float)Math.PI * random.nextFloat();
			d *= 0.2f + 0.8f * power;
			offsetX = (float)Math.cos(a) * d;
			offsetY = (float)Math.sin(a) * d;
			position.lerp(endPoint, startPoint, (startFrac + endFrac) / 2f);
			target.x = position.x + offsetX * perpU.x + offsetY * perpV.x;
			target.y = position.y + offsetX * perpU.y + offsetY * perpV.y;
			target.z = position.z + offsetX * perpU.z + offsetY * perpV.z;
		}
		else {
			/*
			 * Otherwise the far end of the bolt also wanders along the line.
			 */
			midFrac = jitter(startFrac, power);
			lateFrac = jitter(midFrac, power);
		}
	}
	
	private final float randomSigned() {
		return 2f * (random.nextFloat() - 0.5f);
	}
	
	private final float jitter(float frac, float scale) {
		frac += (0.2f + scale) * randomSigned();
		// Clamped so fractions stay on the line: 0.9 + 0.5 gives 1.
		if (frac < 0)
			frac = 0f;
		else if (frac > 1)
			frac = 1f;
		return frac;
	}

	public void update(GameClock clock, float twigginess, float spread) {
		final float now = clock.getWorldTime();
		float frac = (now - startTime) / duration;
		// A startTime of 0 marks a bolt never started, so the first update always resets it.
		if (frac >= 1f || startTime == 0f) {
			reset(now, twigginess);
			frac = 0;
		}
		// The start slides from startFrac to endFrac over the burst's lifetime.
		position.lerp(endPoint, startPoint, startFrac + (endFrac - startFrac) * frac);
		if (!branching)
			target.lerp(endPoint, startPoint, midFrac + (lateFrac - midFrac) * frac);
		
		renderer.setWidth(1f + 2f * spread);
		// twoSided is always true here, so the far end is jittered each regeneration.
		renderer.configure(clock, position, target, color, true);
	}
	
	public void draw(GameClock clock) {
		renderer.draw(clock);
	}
	
}
