/*
 * Immutable record of one gesture step: its type, screen position, zoom factor, unprojected eye
 * ray, time and, for a fling, an earlier event. postTo sends it through a Handler with the type
 * ordinal as the message code and the event as its object, and fromMessage casts that object back.
 * copyEyeRayTo copies the ray into a caller's scratch pose instead of exposing it.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

/** A semantically enriched touch event */
public final class TouchEvent {

	public final TouchEventType type;
	public final float zoom;
	public final float x, y;
	public final boolean fling;
	final BonePose eyeRay;
	public final TouchEvent priorEvent;
	public final long timeMillis;
	public Object tag = null;

	public TouchEvent(TouchEventType touchEventType, float zoom, float x, float y,
			BonePose eyeRay, boolean fling, TouchEvent priorEvent, long timeMillis) {
		// A fling is kept only when this event and priorEvent both carry eye rays, because the
		// fling handler unprojects both. Otherwise fling is stored as false and a failure is
		// logged.
		boolean flingValid = (fling && (eyeRay != null) && (priorEvent != null) && (priorEvent.eyeRay != null));
		this.type = touchEventType;
		this.zoom = zoom;
		this.x = x;
		this.y = y;
		this.eyeRay = eyeRay;
		this.timeMillis = timeMillis;
		this.fling = flingValid;
		this.priorEvent = priorEvent;
		if (fling && !flingValid) {
			TouchController.log.fail("invalid fling ", this);
		}
	}

	public void postTo(Handler handler) {
		if (handler != null) {
			Message m = handler.obtainMessage(type.ordinal(), this);
			m.sendToTarget();
		}
	}

	public boolean copyEyeRayTo(BonePose destEyeRay) {
		if (eyeRay == null)
			return false;
		destEyeRay.copyFrom(eyeRay);
		return true;
	}

	@Override
	public String toString() {
		String s = type + " (" + x + ", " + y + ") zoom " + zoom;
		if (eyeRay != null)
			s += " eyeRay";
		if (fling)
			s += " fling, prior: " + priorEvent;
		return s;
	}

	public static TouchEvent fromMessage(Message m) {
		// The cast assumes the message came from postTo.
		TouchEvent event = (TouchEvent) m.obj;
		return event;
	}
}
