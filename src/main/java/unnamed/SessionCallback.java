/*
 * Interface whose handle method SessionRunnable calls for each registered callback.
 */
package unnamed;

public interface SessionCallback {
	void handle(SessionData session);
}
