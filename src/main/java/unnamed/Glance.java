/*
 * One keyframe of a small turn about the Y axis for SplinePath, holding a time, a side and a sway
 * angle turned into a rotation.
 */
package unnamed;

import java.util.Random;

/** Used by SplinePath. */
class Glance {
	float time;
	private GlanceDirection direction;
	private float sway;
	Quaternion rotation;

	Glance(float time) {
		this.time = time;
		direction = GlanceDirection.CENTER;
		sway = 0;
		rotation = new Quaternion();
	}

	/**
	 * After CENTER the next glance goes LEFT or RIGHT with equal odds; after a side it returns to
	 * CENTER with chance 0.3, otherwise it swaps sides, so a side never repeats twice in a row.
	 */
	Glance(float time, Glance prev, Random r) {
		this.time = time;
		if (prev.direction == GlanceDirection.CENTER)
			direction = r.nextBoolean() ? GlanceDirection.LEFT : GlanceDirection.RIGHT;
		else {
			float P_CENTER = 0.3f;
			float x = r.nextFloat();
			if (x < P_CENTER) // return center
				direction = GlanceDirection.CENTER;
			else
				direction = (prev.direction == GlanceDirection.LEFT) ? GlanceDirection.RIGHT : GlanceDirection.LEFT;
		}
		if (direction == GlanceDirection.CENTER)
			sway = 0;
		else {
			// The angle lies between 10 and 20, negated for LEFT; nextFloat 0.5 gives 15.
			float FIXED_MAX_ANGLE = 10 + 10*r.nextFloat(); // this is a micro glance
			if (direction == GlanceDirection.RIGHT)
				sway = FIXED_MAX_ANGLE;
			else
				sway = -FIXED_MAX_ANGLE;
		}
		Quaternion r1 = new Quaternion();
		r1.setAxisAngle(sway, 0, 1, 0);
		rotation = r1;
	}

	@Override public String toString() {
		return StringUtil.format("t %5.2f %s LR %+4.1f", time, direction, sway);
	}

}
