/*
 * Receives each copy made by SessionBuilder.createSession, together with the builder that made it.
 */
package unnamed;

public interface SessionListener {
	void onSessionBuilt(SessionBuilder builder, SessionData session);
}
