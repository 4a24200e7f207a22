package unnamed;

public class ArcballTouchController extends TouchController {
	private static Logger log = new Logger(ArcballTouchController.class);

	/** Our net quaternion with respect to sphere center */
	private Quaternion rotation;

	private long spinStartTime;
	private float spinSpeed;
	private Vector3 spinAxis = new Vector3();

	private Vector3 sphereCenter;
	private float sphereRadius;
	private Vector3 lastSurfacePoint;
	private EventStack<TouchEvent> eventQueue = new EventStack<TouchEvent>(50);
	private BonePose eyeRayScratch = new BonePose();
	private Map3D arcballSphere;

	@Override
	public void reset() {
		super.reset();
		rotation = new Quaternion();
	}

	public void setSphere(Vector3 sphereCenter, float sphereRadius) {
		this.sphereCenter = new Vector3(sphereCenter);
		this.sphereRadius = sphereRadius;
		reset();
	}

	/** Draws the arcball as a wireframe sphere */
	public void draw(GameClock worldTime) {
		if (!isEnabled())
			return;

		if (arcballSphere == null) {
			Shape s = new Shape("arcball");
			s.opacity.setValue(1.0f);
			s.translucent = false;
			s.specularEnabled = false;
			s.setDiffuse(1, 1, 1);
			// Built once with the radius current at the first draw.
			arcballSphere = Map3D.createSphere(sphereRadius, 8, s);
			arcballSphere.wireframe = true;
		}

		SwMatrix modelMatrix = new SwMatrix();
		modelMatrix.translate2(sphereCenter);
		worldTime.pushModel(modelMatrix);

		Quaternion spin = new Quaternion();
		applyRotation(spin);

		spin.toMatrix(modelMatrix);
		worldTime.pushModel(modelMatrix);
		arcballSphere.draw(worldTime);
		worldTime.popModel();

		worldTime.popModel();
	}

	public synchronized void applyRotation(Quaternion result) {
		// During a fling spin this returns the rotation advanced by elapsed time, without
		// committing it.
		if (spinStartTime != 0) {
			result.copyFrom(computeFlingSpin());
		} else {
			result.copyFrom(rotation);
		}

		// flag a rotation that is not close to unit length
		if (result.length() < 0.9f) {
			log.fail("xxx quat ", result, " mag ", result.length(), " norm ", result.isNormalized());
		}
	}

	private synchronized void startFlingSpin(Vector3 spinAxis, float angularVelocity) {
		// the last fling spin should have been committed to rotation
		log.assertTrue(spinStartTime == 0, "startFlingSpin already spinning");
		this.spinAxis = spinAxis;
		this.spinSpeed = angularVelocity;
		spinStartTime = AnimationTimer.getAnimTimeMillis();
	}

	private synchronized void commitFlingSpin() {
		// we have a spin, merge it into rotation so it can be interrupted by another fling
		this.rotation = computeFlingSpin();
		spinStartTime = 0;
	}

	private Quaternion computeFlingSpin() {
		log.assertTrue(spinStartTime != 0, "computeFlingSpin no spin");
		long now = AnimationTimer.getAnimTimeMillis();
		float tInSec = (float) (now - spinStartTime) / 1000.0f;

		Quaternion spin = new Quaternion();
		// The angle grows linearly: at speed 2 per second, 0.5 s gives an angle of 1. The spin is
		// applied on top of the committed rotation.
		spin.setAxisAngle(tInSec * spinSpeed, spinAxis.x, spinAxis.y, spinAxis.z);
		spin.multiplyInto(rotation, spin);
		spin.normalize();
		return spin;
	}

	/** Replaces our global rotation quaternion with a copy of the given one */
	public void addRotation(Quaternion newQuat) {
		rotation.copyFrom(newQuat);
	}

	private Vector3 surfacePointFromRay(BonePose eyeRay) {
		Vector3 result = new Vector3();
		if (intersectRaySphere(eyeRay, sphereCenter, sphereRadius, result)) {
			// convert the face point to the orientation of our sphere view
			result = new Vector3(result);
			result.subtractInto(sphereCenter, result);
			result.normalize();
			return result;
		}

		if (!findSphereHit(eyeRay, sphereCenter, sphereRadius, result)) {
			return null;
		}
		result = new Vector3(result);
		result.subtractInto(sphereCenter, result);
		result.normalize();
		return result;
	}

	public void processEvents(GameClock worldTime) {
		if (!isEnabled()) {
			return;
		}

		while (true) {
			TouchEvent event = eventQueue.pop();
			if (event == null) {
				break;
			}

			if (!event.copyEyeRayTo(eyeRayScratch)) {
				log.warn("no eye ray? ", event);
				// Breaking leaves the remaining events queued until the next call.
				break;
			}

			Vector3 surfacePoint = surfacePointFromRay(eyeRayScratch);
			if (surfacePoint == null) {
				break;
			}

			// if we're spinning, we have to commit the last spin and add a new vector & quat
			if (spinStartTime != 0) {
				commitFlingSpin();
			}

			// Clearing lastSurfacePoint means a new touch doesn't rotate from where the last
			// gesture ended.
			if (event.type == TouchEventType.TOUCH_START) {
				lastSurfacePoint = null;
			}

			if (lastSurfacePoint != null) {
				// this is a drag event, create a quat on the eye ray
				Quaternion q = quaternionBetween(lastSurfacePoint, surfacePoint);
				if (q != null) {
					q.multiplyInto(rotation, q); // merge with rotation
					q.normalize(); // multiplications can make q unstable
					rotation = q;
					// Advances only when a rotation was made, so moves under 0.001 accumulate
					// until they count.
					lastSurfacePoint = surfacePoint;
				}
			} else {
				lastSurfacePoint = surfacePoint;
			}

			if (event.fling && event.priorEvent.copyEyeRayTo(eyeRayScratch)) {
				// compute delta
				Vector3 priorSurfacePoint = surfacePointFromRay(eyeRayScratch);
				if (priorSurfacePoint != null) {
					// The time span is at least 40 ms, because the controller only flags a fling
					// for that span or longer.
					float tMillis = event.timeMillis - event.priorEvent.timeMillis;
					float tSeconds = tMillis / 1000.0f;
					Quaternion q = quaternionBetween(priorSurfacePoint, surfacePoint);
					if (q != null) {
						Vector3 flingAxis = new Vector3();
						float angularVelocity = q.getAxisAngle(flingAxis);
						angularVelocity /= tSeconds;
						startFlingSpin(flingAxis, angularVelocity);
					}
				}
			}
		}
	}

	private Quaternion quaternionBetween(Vector3 p1, Vector3 p2) {
		if (p1.distance(p2) < 0.001f)
			return null;
		Vector3 axis = new Vector3();
		p1.cross(p2, axis);
		// For unit vectors, w is the cosine of the angle between them. s and c are the sine and
		// cosine of half that angle: 90 degrees gives w = 0 and s = c = 0.707.
		float w = p1.dot(p2);

		axis.normalize();
		float s = (float) Math.sqrt((1f - w) * 0.5f);
		float c = (float) Math.sqrt((w + 1f) * 0.5f);
		axis = new Vector3(axis);
		axis.scale(s);
		Quaternion result = new Quaternion(axis.x, axis.y, axis.z, c);
		result.warnIfNaN();
		return result;
	}

	@Override
	protected void onEvent(TouchEvent event) {
		switch (event.type) {
			case CLICK:
			case DOUBLE_CLICK:
			case ZOOM_START:
			case ZOOM_UPDATE:
			case DRAG_START:
				// ignore
				break;

			case DRAG_END:
			case DRAG_UPDATE:
			case TOUCH_START:
			case TOUCH_UPDATE:
				eventQueue.push(event); // pop in processEvents
				break;

			default:
				log.warn("Unknown event ", event);
				break;
		}
	}
}
