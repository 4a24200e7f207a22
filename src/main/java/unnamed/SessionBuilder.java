/*
 * Owns a queue and a sealed template SessionData. createSession copies the template, shows the
 * copy to each SessionListener and returns it. Subclasses can react later through onSessionReady,
 * which SessionRunnable calls before the queue's callbacks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class SessionBuilder<T extends SessionBuilder> {
	private final MeasurementQueue queue;
	private final List<SessionListener> listeners;
	protected final SessionData session;

	protected SessionBuilder(MeasurementQueue queue, com.google.android.gms.internal.xv source) {
		com.google.android.gms.common.internal.bo.ar(queue);
		this.queue = queue;
		this.listeners = new ArrayList();
		SessionData session = new SessionData(this, source);
		session.seal();
		this.session = session;
	}

	protected MeasurementQueue getQueue() {
		return queue;
	}
	public SessionData getSession() {
		return session;
	}
	/**
	 * Returns the template's own list, so resources added here are carried into every later copy.
	 */
	public List<TrackedResource> getResources() {
		return session.getResources();
	}

	protected void onSessionReady(SessionData session) {
	}

	protected void notifyListeners(SessionData session) {
		for (Object element : listeners) {
			SessionListener listener = (SessionListener)element;
			listener.onSessionBuilt(this, session);
		}
	}

	public SessionData createSession() {
		SessionData newSession = session.copy();
		notifyListeners(newSession);
		return newSession;
	}
}
