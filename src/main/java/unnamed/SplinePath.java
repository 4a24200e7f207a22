/*
 * Plays a pose along control points over time. ensureBuilt turns each neighbouring pair into a
 * HermitePoseBlend segment laid end to end from time 0, and may schedule glance rotations and
 * footstep sounds over the total duration. play2 fixes the start clock time; each update turns
 * frame time into path time, fires due sounds, evaluates the segment there and layers the glance
 * rotation on top.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class SplinePath {
	static Logger log = new Logger(SplinePath.class);

	public AudioAssets listener;

	private ArrayList<ControlPoint> controlPoints = new ArrayList<>();
	private boolean computed = false;
	private boolean playing = false;
	private float startTime;
	/**
	 * Path time of the previous update, reset to 0 by play2, so sound dispatch covers each
	 * interval once.
	 */
	private float prevTime; // first update() is relative to this

	private final ActorType sectionType;
	private final String name;
	/**
	 * Used as the tangent strength by control points whose own speed is 0.
	 */
	final float endTangent;

	private final boolean useGlances;
	private ArrayList<Glance> glances;
	private Quaternion glanceRotation = new Quaternion();

	private final boolean usePathSounds;
	private EventTrack soundSchedule;

	/** computed from the ControlPoint list */
	private ArrayList<Segment> segments;
	private float speedScale = 1;

	private Bone tmpPoint = new Bone();

	public SplinePath(String name, float endTangent, boolean useGlances, boolean usePathSounds) {
		this.name = name;
		this.endTangent = endTangent;
		this.useGlances = useGlances;
		this.usePathSounds = usePathSounds;
		this.sectionType = ActorType.Room;
	}

	/**
	 * Near-duplicate points are logged but still added, and each new point marks the path for
	 * rebuilding.
	 */
	public void addControlPoint(Bone point, float speed) {
		log.assertFalse(playing, "Cannot add points while playing");
		point.checkValid();

		if (controlPoints.size() > 0) {
			ControlPoint prev = controlPoints.get(controlPoints.size() - 1);
			float d = prev.point.distanceTo(point);
			if (d < 0.001f) {
				log.error("addControlPoint d " + d);
			}
		}
		controlPoints.add(new ControlPoint(this, controlPoints.size(), point, speed));
		computed = false;
	}

	/** @param w Parameterizes a segment, range [0,1] */
	public Bone addInterpolatedControlPoint(float w, Segment segment, float speed, String name) {
		// Values within 0.0001 outside [0,1] snap to the bound, e.g. 1.00005 becomes 1; the point
		// is appended at the end of the path.
		if (w < 0 && w > -0.0001f) w = 0;
		if (w > 1 && w < 1.0001f) w = 1;
		log.assertTrue(w >= 0 && w <= 1, "addInterpolatedControlPoint w ", w);
		Bone point = new Bone();
		point.name = name;
		segment.interpolate(w, point);
		addControlPoint(point, speed);
		return point;
	}

	/** create without adding to the path */
	public Segment addSegment(Bone startPoint, float startSpeed, Bone endPoint, float endSpeed) {
		ControlPoint start = new ControlPoint(this, 0, startPoint, startSpeed);
		ControlPoint end = new ControlPoint(this, 1, endPoint, endSpeed);
		return new HermitePoseBlend(this, start, end, 0);
	}

	/**
	 * N points give N-1 segments, each starting where the previous ends; computed is set before
	 * glances and sounds because both call getDuration, which comes back here.
	 */
	private void ensureBuilt() {
		if (!computed) {
			log.assertTrue(controlPoints.size() >= 2, "requires at least 2 control points");
			Random r = new Random();
			segments = new ArrayList<>(controlPoints.size() - 1);
			float startTime = 0;
			for (int i = 0; i < controlPoints.size() - 1; i++) {
				Segment segment = new HermitePoseBlend(this, controlPoints.get(i), controlPoints.get(i + 1), startTime);
				segments.add(segment);
				log.assertTrue(segment.duration > 0 && segment.duration < 1000000, "bad duration ", segment.duration);
				startTime += segment.duration;
			}
			computed = true;
			if (useGlances) {
				addGlances(r);
			}
			if (usePathSounds) {
				addFootstepSounds(r);
			}
		}
	}

	/**
	 * Keeps 1.125 s clear at each end and places one glance per 1.5 s between, centered in equal
	 * slots with up to 0.375 s of jitter. Duration 8 gives d 5.75 and three glances near 2.08,
	 * 4.00 and 5.92, plus centered ones at 0 and 8.
	 */
	private void addGlances(Random r) {
		glances = new ArrayList<>();
		float PAD = 1.125f;
		float tEnd = getDuration();
		float d = tEnd-PAD*2;
		int NGLANCES = (int)Math.floor(d / (1.5f));
		Glance prev = new Glance(0);
		glances.add(prev);
		for (int i = 0 ; i < NGLANCES ; i++) {
			float tCenter = (i+0.5f)*(d/NGLANCES) + PAD;
			float t = tCenter + 0.75f * (r.nextFloat() - 0.5f);
			prev = new Glance(t, prev, r);
			glances.add(prev);
			log.debug("glance ", i, " tEnd ", tEnd, " tCenter ", tCenter, " ", prev);
		}
		glances.add(new Glance(tEnd));
	}

	/**
	 * Footsteps at -9 dB: one at 0.4 s, evenly spaced ones up to tEnd-0.4, and one more at
	 * tEnd-0.4, hence capacity NFOOTSTEPS + 2. Duration 4 gives loop steps at 1.2, 2.0, 2.8 and
	 * 3.6.
	 */
	private void addFootstepSounds(Random r) {
		float PAD = .4f;
		final float STEP_SHOE = .8f;
		float gain = SoundEffect.decibelsToGain(-9);
		float tEnd = getDuration();
		float d = tEnd-PAD*2;
		int NFOOTSTEPS = Math.round(d / STEP_SHOE);
		soundSchedule = new EventTrack("path sounds", NFOOTSTEPS + 2);
		soundSchedule.addSound(PAD, SoundEffect.FOOTSTEP.name(), gain);
		for (int i = 0 ; i < NFOOTSTEPS ; i++) {
			float t = (i+1)*(d/NFOOTSTEPS) + PAD;
			soundSchedule.addSound(t, SoundEffect.FOOTSTEP.name(), gain);
		}
		soundSchedule.addSound(tEnd-PAD, SoundEffect.FOOTSTEP.name(), gain);
	}

	/** Interpolate r using time t and the glances array; used by update() */
	private void interpolateRotation(float t, Quaternion r) {
		Glance prev = glances.get(0);
		Glance next = null;
		for (Glance g : glances) {
			if (g.time >= t) {
				next = g;
				break;
			}
			prev = g;
		}
		if (next == null) {
			log.warn(next, "out of range t ", t);
			next = prev;
		}
		if (prev == next) {
			r.copyFrom(prev.rotation);
		}
		else {
			float w = AnimSet.easeInOutSine((t-prev.time) / (next.time-prev.time));
			r.slerp(prev.rotation, next.rotation, w);
		}
	}

	private Segment lastSegment() {
		return segments.get(segments.size()-1);
	}

	public float getSpeedScale() {
		return speedScale;
	}

	public void setSpeedScale(float speed) {
		this.speedScale = speed;
	}

	/** builds the path if needed; does not apply speedScale */
	private float getDuration() {
		ensureBuilt();
		return lastSegment().endTime;
	}

	/** returns the scaled time since the start as a fraction of the duration */
	public float normalizedTime(float t) {
		return (t-startTime)*getSpeedScale() / getDuration();
	}

	/**
	 * Returns null at or past the last endTime, which update treats as the end.
	 */
	private Segment segmentAt(float t) {
		log.assertTrue(t >= 0, "-ve t");
		for (Segment s : segments) {
			if (s.containsTime(t)) return s;
		}
		return null;
	}

	public void play2(float startTime) {
		log.assertFalse(playing, "already playing");
		ensureBuilt();
		this.startTime = startTime;
		prevTime = 0;
		playing = true;
	}

	/** returns true if path after t is over; t is the frame time in seconds */
	public boolean update(float t, Bone b) {
		log.assertTrue(playing, "must call play() first");
		// startTime 5, frame time 7 and speedScale 2 give path time 4.
		t = (t-startTime) * getSpeedScale();

		if (usePathSounds) {
			// Fires the sounds scheduled between the previous and current path time.
			soundSchedule.dispatchRange(prevTime, t, null);
		}
		prevTime = t;

		Segment seg = segmentAt(t);
		if (null == seg) {
			// Past the end the pose snaps to the last point, with no glance rotation.
			b.set(lastSegment().end.point);
			return true;
		}
		seg.evaluate(t, b);
		if (useGlances) {
			interpolateRotation(t, glanceRotation);
			b.rotation.multiplyInto(glanceRotation, b.rotation);
		}
		if (null != listener) {
			listener.send(sectionType, t, name);
		}
		return false;
	}

}
