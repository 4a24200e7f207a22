/*
 * Finishes one session. It calls the builder's onSessionReady, then every callback in
 * queue.sessionCallbacks in iteration order, and lastly queue.completeSession. An exception stops
 * the remaining steps.
 */
package unnamed;

import java.util.Iterator;

class SessionRunnable implements Runnable {
	final MeasurementQueue queue;
	final SessionData session;
	
	SessionRunnable(MeasurementQueue queue, SessionData session) {
		this.queue = queue;
		this.session = session;
	}
	
	@Override
	public void run() {
		SessionBuilder builder = session.getBuilder();
		builder.onSessionReady(session);
		Iterator iter = queue.sessionCallbacks.iterator();
		while (iter.hasNext()) {
			SessionCallback callback = (SessionCallback)iter.next();
			callback.handle(session);
		}
		queue.completeSession(session);
	}
}
