package unnamed;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garvinex.swords.SwApplication;

/**
 * <p>
 * This performs low-level touch event handling, turning raw touch events into
 * more semantic information which is then passed into additional layers for
 * further processing. The controller represents the touchable region as a flat
 * screen.
 * </p>
 *
 * <p>
 * This translates touch input into click gestures, drag gestures, and pinch
 * gestures suitable for zooming. Each resulting {@link TouchEvent} is posted to
 * the handler, if one is set, and passed to {@link #onEvent(TouchEvent)}.
 * </p>
 */
public class TouchController {

	/**
	 * A tap longer than this, measured from the touch start, is not a click; the first move after
	 * that starts a drag instead.
	 */
	public static long maxClickDurationMs = 500;
	public static long doubleClickIntervalMs = 300;
	/**
	 * The click slop is this fraction times the screen density; a density of 2 gives a slop of
	 * 0.5.
	 */
	protected static float clickSlopFraction = .25f; // fraction of screendensity

	static Logger log = new Logger(TouchController.class);

	private Handler handler; // main message queue
	/**
	 * Starts true so events from a gesture that began before this controller saw its ACTION_DOWN
	 * are dropped. Otherwise moves would reach isValidClick with no touchStartEvent.
	 */
	private boolean ignoreEventsUntilActionDown = true; // see onTouch()
	private boolean enabled = true;
	private boolean visible = true;

	private boolean dragging = false;
	private boolean inZoom = false;
	private int primaryPointerId; // for single pointer / first down
	private int secondaryPointerId = -1; // for second pointer in zoom
	private float zoomDeltaX, zoomDeltaY;
	private TouchEvent touchStartEvent = null;
	private long lastClickTime;
	/**
	 * Holds up to 60 events of the current gesture. It is cleared on every touch start and read
	 * for fling and cancel positions.
	 */
	private RingBuffer<TouchEvent> touchHistory = new RingBuffer<TouchEvent>(60);
	private RenderStateCopy viewport;
	private long tStart = AnimationTimer.getAnimTimeMillis();

	protected GestureDetector gestureDetector;

	/**
	 * Given a ray and a single sphere, this determines the sphere hit point. result
	 * could be either of the 'expected' intersection points, or it could be
	 * something weird lying on a plane.
	 */
	public static boolean findSphereHit(BonePose ray, Vector3 sphereCenter,
			float sphereRadius, Vector3 result) {
		// Given origin distance d, the tangent points from the ray origin lie in a plane r*r/d
		// from the center. With r = 1 and d = 2 that is 0.5.
		float realRadius = (sphereRadius * sphereRadius)
				/ sphereCenter.distance(ray.origin);
		Vector3 centerVec = new Vector3();
		ray.origin.subtractInto(sphereCenter, centerVec);
		centerVec.normalize();

		// create point rVec in the same plane as ray and centerVec
		Vector3 rVec = new Vector3(centerVec);
		rVec.scale(realRadius);
		// rVec is the center of the silhouette circle seen from the ray origin. It lies inside the
		// sphere when the origin is outside it.
		rVec.addInto(sphereCenter, rVec); // adds vec to sphere center

		// Solves for t where the ray crosses the silhouette plane through rVec, normal to
		// centerVec. A negative t means the plane is behind the origin.
		float eRayDist = ray.origin.dot(centerVec) - rVec.dot(centerVec);
		float rayDist = -eRayDist / ray.direction.dot(centerVec);
		if (rayDist < 0) {
			log.warn("-ve t? " + rayDist);
			return false;
		}

		// construct ray P
		// it has rVec as origin and points towards v
		Vector3 v = new Vector3(ray.direction);
		v.scale(rayDist);
		v.addInto(ray.origin, v);

		// From inside the sphere, P's line meets the surface ahead of rVec in the direction of v.
		// This gives the sphere point nearest the missed ray.
		BonePose P = new BonePose();
		P.origin.copyFrom(rVec);
		v.subtractInto(rVec, P.direction);
		P.direction.normalize();

		// now use P to intersect with the sphere
		if (!intersectRaySphere(P, sphereCenter, sphereRadius, result)) {
			log.warn("no sphere-ray intersect?");
			return false;
		}
		return true;
	}

	/**
	 * This solves for the intersection of the given ray's line with the given
	 * sphere and places the resulting point into result, if it exists.
	 * 
	 * The nearer intersection is used unless it lies behind the ray origin, in
	 * which case the farther one is used.
	 * 
	 * @return true if the ray's line meets the sphere, otherwise false
	 */
	public static boolean intersectRaySphere(BonePose ray, Vector3 sphereCenter,
			float sphereRadius, Vector3 result) {
		Vector3 dir = ray.direction;
		Vector3 orig = ray.origin;

		// Solves t*t + a*t + b = 0, which assumes a unit-length direction. For origin (0,0,-5),
		// direction (0,0,1) and radius 1 at the origin: a = -10, b = 24, d = 4, t = 4, giving
		// (0,0,-1).
		float a = ((orig.x - sphereCenter.x) * dir.x)
				+ ((orig.y - sphereCenter.y) * dir.y)
				+ ((orig.z - sphereCenter.z) * dir.z);
		a *= 2;
		float b = ((orig.x - sphereCenter.x) * (orig.x - sphereCenter.x))
				+ ((orig.y - sphereCenter.y) * (orig.y - sphereCenter.y))
				+ ((orig.z - sphereCenter.z) * (orig.z - sphereCenter.z));
		b -= (sphereRadius * sphereRadius);
		float d = a * a - 4 * b;

		if (d < 0) {
			return false;
		}
		d = (float) Math.sqrt(d);
		float t = (-a - d) / 2;
		// If both roots are negative, the farther one is still negative, and a point behind the
		// origin is returned with true.
		if (t < 0) {
			t = (-a + d) / 2;
		}
		result.x = ray.origin.x + dir.x * t;
		result.y = ray.origin.y + dir.y * t;
		result.z = ray.origin.z + dir.z * t;
		return true;
	}

	public void setHandler(Handler h) {
		handler = h;
	}

	public void setVisible(boolean vis) {
		visible = vis;
	}

	public boolean isVisible() {
		return visible;
	}

	public synchronized void setEnabled(boolean enable) {
		// Re-enabling drops the rest of any gesture in progress until a fresh ACTION_DOWN.
		if (enable && !this.enabled) {
			ignoreEventsUntilActionDown = true;
		}
		this.enabled = enable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns true whenever enabled, even for dropped events, so the view keeps delivering the
	 * rest of the gesture.
	 */
	public final synchronized boolean onTouch(View view, MotionEvent motionEvent) {
		if (!enabled)
			return false;
		// The mask strips the pointer index bits carried by POINTER_DOWN and POINTER_UP.
		int action = (motionEvent.getAction()) & MotionEvent.ACTION_MASK;

		// Without a valid viewport no eye rays can be unprojected, so events are consumed but
		// produce nothing.
		if (viewport == null || !viewport.isValid()) {
			log.debug("onTouch null unproject, ignoring ", action);
			return true;
		}

		if (ignoreEventsUntilActionDown) {
			if (action != MotionEvent.ACTION_DOWN) {
				log.debug("onTouch ignoreEventsUntilActionDown ignores ", action);
				return true;
			}
			ignoreEventsUntilActionDown = false;
		}

		final int pullPointerId;

		// The detector sees every event first; its result only suppresses the click on ACTION_UP.
		boolean gestureHandled = gestureDetector == null ? false
				: gestureDetector.onTouchEvent(motionEvent);

		int pointerIndex = motionEvent.getActionIndex();
		pullPointerId = motionEvent.getPointerId(pointerIndex);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			log.debug("ACTION_DOWN pointerIndex ", pointerIndex, ", pointerId ", pullPointerId,
					" pointerCount ", motionEvent.getPointerCount(), ", isDragging ", dragging);
			// A DOWN while dragging means the UP or CANCEL was missed. DRAG_END is sent first so
			// listeners see it before the new TOUCH_START.
			if (dragging) {
				// shouldn't happen
				log.warn("ACTION_DOWN with isDragging; clearing drag");
				dispatchDragEnd(motionEvent.getX(), motionEvent.getY(),
						motionEvent.getEventTime());
				dragging = false;
				// let the new event through then
			}
			inZoom = false;
			secondaryPointerId = -1; // in case we missed the pointer up
			primaryPointerId = pullPointerId;

			// valid start; send notification every time
			dispatchTouchStart(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex),
					motionEvent.getEventTime());
			break;

		case MotionEvent.ACTION_POINTER_UP:
			log.debug("ACTION_POINTER_UP pointerIndex ", pointerIndex, ", pointerId ", pullPointerId,
					" pointerCount ", motionEvent.getPointerCount(), ", isDragging ", dragging);
			// The first remaining pointer by index becomes primary, and any pinch ends. inZoom
			// stays set until the next ACTION_DOWN, so the rest of this gesture can't click and a
			// single-finger move becomes a drag.
			if (pullPointerId == primaryPointerId) {
				// pick a new pointer, then continue
				int newIndex = -1;
				for (int i = 0; i < motionEvent.getPointerCount(); i++) {
					if (i != pointerIndex) {
						newIndex = i;
						primaryPointerId = motionEvent.getPointerId(i);
						break;
					}
				}
				// we should have found a new pointer, log if not
				log.assertFalse(newIndex == -1, "no new pointer found?!?");
				secondaryPointerId = -1; // can't be scaling
			} else if (pullPointerId == secondaryPointerId) {
				// the 2nd zoom finger just lifted
				secondaryPointerId = -1;
				// Restarting from the primary pointer's current position keeps the following drag
				// from jumping back to the original touch point.
				int pi = motionEvent.findPointerIndex(primaryPointerId);
				// reset touch start to current position of 1st pointer
				dispatchTouchStart(motionEvent.getX(pi), motionEvent.getY(pi),
						motionEvent.getEventTime());
				log.debug(
						"2nd zoom contact lifted, clearing zoom and resetting touch start to current position of 1st pointer");
				break;
			} else {
				// this isn't an active pointer
				log.debug("contact lifted, neither active nor zoom, ignoring");
				break;
			}

			// 1st pointer lifted; just reset starting point
			int pi = motionEvent.findPointerIndex(primaryPointerId);
			dispatchTouchStart(motionEvent.getX(pi), motionEvent.getY(pi),
					motionEvent.getEventTime());
			log.debug("1st contact lifted; new pId " + primaryPointerId);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean cancel = (action == MotionEvent.ACTION_CANCEL);
			if (cancel) {
				log.debug("ACTION_CANCEL");
			} else {
				log.debug("ACTION_UP pointerIndex ", pointerIndex, ", pointerId ",
						pullPointerId, " pointerCount ", motionEvent.getPointerCount(),
						", isDragging ", dragging);
			}

			pi = motionEvent.findPointerIndex(primaryPointerId);

			// see if we sent DRAG_START and send the end event
			if (dragging) {
				if (cancel) {
					dispatchDragCancel(motionEvent.getEventTime());
				} else {
					dispatchDragEnd(motionEvent.getX(pi), motionEvent.getY(pi),
							motionEvent.getEventTime());
				}
				dragging = false;
			} else if (!gestureHandled) {
				// ignore long touches (click & drags)
				if (!isValidClick(motionEvent) || cancel) {
					lastClickTime = 0;
				} else {
					final boolean doubleClick;
					final long clickTime = motionEvent.getEventTime();
					// lastClickTime starts at 0, so the first click is never double. Taps at 1000
					// and 1250 ms give 250 <= 300, a DOUBLE_CLICK. A third tap within 300 ms is
					// also double, because lastClickTime moves every click.
					final long elapsed = clickTime - lastClickTime;
					doubleClick = elapsed <= doubleClickIntervalMs;
					dispatchClick(motionEvent.getX(pi), motionEvent.getY(pi), doubleClick,
							motionEvent.getEventTime());
					lastClickTime = clickTime;
				}
			}
			// Cleared after every UP or CANCEL; isValidClick must not run again before the next
			// touch start.
			touchStartEvent = null;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			log.debug("ACTION_POINTER_DOWN pointerIndex ", pointerIndex, ", pointerId ", pullPointerId,
					" pointerCount ", motionEvent.getPointerCount(), ", isDragging ", dragging);
			// Only the second finger can start a pinch; third and later fingers are ignored.
			if (motionEvent.getPointerCount() != 2)
				break;
			pi = motionEvent.findPointerIndex(primaryPointerId);
			zoomDeltaX = motionEvent.getX(pointerIndex) - motionEvent.getX(pi);
			zoomDeltaY = motionEvent.getY(pointerIndex) - motionEvent.getY(pi);
			// The start separation must exceed 10 px, which also keeps the zoom ratio's divisor
			// above 10.
			float d = (float) Math
					.sqrt((zoomDeltaX * zoomDeltaX) + (zoomDeltaY * zoomDeltaY));
			final float MIN_SEPARATION = 10;
			if (d > MIN_SEPARATION) {
				log.debug("Start zoom (" + zoomDeltaX + ", " + zoomDeltaY + ") d=" + d);
				secondaryPointerId = pullPointerId;
				inZoom = true;
				if (dragging) {
					dispatchDragCancel(motionEvent.getEventTime());
				}
				dispatchZoomStart(motionEvent.getEventTime());

				// abort any pending drag
				dragging = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			pi = motionEvent.findPointerIndex(primaryPointerId);
			// Zoom is current separation over starting separation: 100 px growing to 150 px gives
			// 1.5. Multi-touch moves with no pinch active are ignored.
			if (motionEvent.getPointerCount() > 1) {
				// doing a zoom gesture?
				if (secondaryPointerId == -1)
					break;

				int sI = motionEvent.findPointerIndex(secondaryPointerId);
				float deltaX = motionEvent.getX(sI) - motionEvent.getX(pi);
				float deltaY = motionEvent.getY(sI) - motionEvent.getY(pi);
				float d2 = (deltaX * deltaX) + (deltaY * deltaY);
				d2 = (float) Math.sqrt(d2);
				d = (float) Math.sqrt((zoomDeltaX * zoomDeltaX) + (zoomDeltaY * zoomDeltaY));
				dispatchZoomUpdate(d2 / d, motionEvent.getEventTime());
				break;
			}

			// is this event indicating the finger moved too far?
			if (!dragging) {
				if (!isValidClick(motionEvent)) {
					// start a drag
					log.debug("ACTION_MOVE no longer meets click criteria; isDragging was ",
							dragging);
					// DRAG_START reports the touch start position. The same move then also sends a
					// DRAG_UPDATE at the current position.
					dragging = true;
					dispatchDragStart();
				} else {
					dispatchTouchUpdate(motionEvent.getX(pi), motionEvent.getY(pi),
							motionEvent.getEventTime());
				}
			}
			if (dragging) {
				dispatchDragUpdate(motionEvent.getX(pi), motionEvent.getY(pi),
						motionEvent.getEventTime());
			}
		}
		return true;
	}

	private boolean isValidClick(MotionEvent motionEvent) {
		log.assertNotNull(touchStartEvent, "validAsClick no touchStartEvent?");
		if (inZoom)
			return false;

		long tElapsed = motionEvent.getEventTime() - touchStartEvent.timeMillis;
		if (tElapsed > maxClickDurationMs) {
			// took too long
			return false;
		}

		float deltaX = (motionEvent.getX() - touchStartEvent.x);
		float deltaY = (motionEvent.getY() - touchStartEvent.y);
		float deltaDist = (float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
		float screenDensity = SwApplication.getScreenDensity();
		// Distance is measured with the first pointer's coordinates against the touch start.
		float clickslop = clickSlopFraction * screenDensity;
		// false if moved too far
		return deltaDist <= clickslop;
	}

	/** Dispatches a touch start message */
	private void dispatchTouchStart(float x, float y, long timeMillis) {
		log.debug("touchStart (", x, ", ", y, ")");
		TouchEvent e = new TouchEvent(TouchEventType.TOUCH_START,
				Float.NaN, x, y, unprojectEyeRay(x, y), false, null, timeMillis);
		e.postTo(handler);
		// History is reset so fling and cancel look only at this gesture's events.
		touchHistory.clear();
		touchHistory.add(e);
		touchStartEvent = e;
		onEvent(e);
	}

	private void dispatchTouchUpdate(float x, float y, long timeMillis) {
		TouchEvent e = new TouchEvent(TouchEventType.TOUCH_UPDATE,
				Float.NaN, x, y, unprojectEyeRay(x, y), false, null, timeMillis);
		e.postTo(handler);
		touchHistory.add(e);
		onEvent(e);
	}

	/** Dispatches a click message */
	private void dispatchClick(float x, float y, boolean doubleClick, long timeMillis) {
		log.debug("click (", x, ", ", y, ") dc ", doubleClick);
		TouchEvent e = new TouchEvent(
				doubleClick ? TouchEventType.DOUBLE_CLICK : TouchEventType.CLICK, Float.NaN,
				x, y, unprojectEyeRay(x, y), false, null, timeMillis);
		e.postTo(handler);
		onEvent(e);
	}

	/** Dispatches a zoom start message */
	private void dispatchZoomStart(long timeMillis) {
		TouchEvent e = new TouchEvent(TouchEventType.ZOOM_START, Float.NaN, Float.NaN,
				Float.NaN, null, false, null, timeMillis);
		e.postTo(handler);
		onEvent(e);
	}

	/** Dispatches a zoom update message */
	private void dispatchZoomUpdate(float zoom, long timeMillis) {
		TouchEvent e = new TouchEvent(TouchEventType.ZOOM_UPDATE, zoom, Float.NaN,
				Float.NaN, null, false, null, timeMillis);
		e.postTo(handler);
		onEvent(e);
	}

	/** Finds the most recent history entry at or before the given time */
	private TouchEvent findHistoryAtOrBefore(long timeMillis) {
		for (int i = 0; i < touchHistory.getSize(); i++) {
			TouchEvent e = touchHistory.peekBack(i);
			if (e.timeMillis <= timeMillis) {
				return e;
			}
		}
		return null;
	}

	/** Finds the oldest history entry at or after the given time */
	private TouchEvent findHistoryAtOrAfter(long timeMillis) {
		TouchEvent prior = null;
		for (int i = 0; i < touchHistory.getSize(); i++) {
			TouchEvent tmp = touchHistory.peekBack(i);
			if (tmp.timeMillis < timeMillis)
				break;
			prior = tmp;
		}
		return prior;
	}

	/**
	 * Creates and returns an eye ray for the given screen position or null if none
	 * can be created.
	 */
	private BonePose unprojectEyeRay(float x, float y) {
		if (viewport == null)
			return null;
		BonePose eyeRay = new BonePose();
		viewport.unprojectRay(x, y, eyeRay);
		return eyeRay;
	}

	/** Dispatches a drag start message using the touch start location */
	private void dispatchDragStart() {
		log.assertNotNull(touchStartEvent, "dragStart touchStartEvent ", touchStartEvent);
		log.debug("dragStart ", touchStartEvent);
		TouchEvent e = new TouchEvent(TouchEventType.DRAG_START, Float.NaN,
				touchStartEvent.x, touchStartEvent.y, touchStartEvent.eyeRay, false, null,
				touchStartEvent.timeMillis);
		e.postTo(handler);
		onEvent(e);
	}

	/** Dispatches a drag update message at the given screen location */
	private void dispatchDragUpdate(float x, float y, long timeMillis) {
		TouchEvent e = new TouchEvent(TouchEventType.DRAG_UPDATE, Float.NaN, x, y,
				unprojectEyeRay(x, y), false, null, timeMillis);
		e.postTo(handler);
		touchHistory.add(e);
		onEvent(e);
	}

	/** Dispatches a drag end message at the given screen location */
	private void dispatchDragEnd(float x, float y, long timeMillis) {
		log.debug("dragEnd");
		// Fling speed comes from the oldest event in the last 150 ms. If the finger was still for
		// that long, there is none, and no fling is reported.
		final long hist = 150;
		TouchEvent prior = findHistoryAtOrAfter(timeMillis - hist);

		// see if there's a fling here
		final float minFlingVelocity = .25f; // screens per second
		boolean fling;
		if ((prior != null) && (prior.eyeRay != null)) {
			long tDeltaMs = timeMillis - prior.timeMillis;
			// Spans under 40 ms are too short to measure. For example, 300 px in 100 ms on a 1200
			// px long side is 2.5 screens/s, a fling.
			if (tDeltaMs >= 40) { // possible fling
				float dX = x - prior.x;
				float dY = y - prior.y;
				float dist = (float) Math.sqrt((dX * dX) + (dY * dY));
				float tSec = (float) tDeltaMs / 1000;
				float velocity = (dist / tSec) / SwApplication.getScreenLongSide();
				fling = velocity >= minFlingVelocity;
			} else {
				fling = false;
			}
		} else {
			fling = false;
		}

		TouchEvent e = new TouchEvent(TouchEventType.DRAG_END, Float.NaN, x, y,
				unprojectEyeRay(x, y), fling, fling ? prior : null, timeMillis);
		e.postTo(handler);
		onEvent(e);
	}

	/** Dispatches a drag end message at the last recorded location */
	private void dispatchDragCancel(long timeMillis) {
		log.debug("dragCancel");
		TouchEvent prior = findHistoryAtOrBefore(timeMillis);

		// there really ought to be at least one history entry by the time a cancel
		// happens...
		if (prior == null) {
			log.error("dragCancel with no drag history?");
			return;
		}
		// A cancel ends at the last recorded position, never as a fling, with the cancel's own
		// time.
		TouchEvent e = new TouchEvent(TouchEventType.DRAG_END, Float.NaN, prior.x, prior.y,
				unprojectEyeRay(prior.x, prior.y), false, null, timeMillis);
		e.postTo(handler);
		onEvent(e);
	}

	/**
	 * Clears temporary state.
	 */
	public void reset() {
	}

	/**
	 * Returns the seconds elapsed since this controller was created.
	 */
	protected float getElapsedSeconds() {
		long tNow = AnimationTimer.getAnimTimeMillis();
		return (float) (tNow - tStart) / 1000.0f;
	}

	/**
	 * Snapshots the rendering state used to unproject touch positions.
	 */
	public void setScene(GameClock defaultScene) {
		// After the first call the same copy is refreshed in place.
		if (viewport == null) {
			viewport = new RenderStateCopy(defaultScene);
		} else {
			viewport.snapshot(defaultScene);
		}
	}

	/**
	 * Returns a copy of the cached viewport, helpful for unprojecting events off
	 * the event service thread.
	 */
	public RenderStateCopy getViewport() {
		// setScene must have been called first.
		return viewport.copyState();
	}

	/**
	 * Runs on the touch thread under onTouch's lock, after the event has been posted to the
	 * handler.
	 */
	protected void onEvent(TouchEvent event) {
		// called for every dispatched event; subclasses override
	}

}
