/*
 * Element type of a session's resource list. It exposes a Uri and applyTo(SessionData).
 */
package unnamed;

import android.net.Uri;

public interface TrackedResource {
	void applyTo(SessionData session);
	Uri getUri();
}
