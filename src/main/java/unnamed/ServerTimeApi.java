/*
 * Makes the unauthenticated "time" call. getServerTime builds a fresh instance for each call,
 * passes null as executeWithAuth's first argument, and returns the single Long received.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public class ServerTimeApi extends ServerCall<Long> {
	private static final Logger log = new Logger(ServerTimeApi.class);
	@Override
	protected String getApiName() {
		return "time";
	}
	@Override
	public Type getResultType() {
		return new ServerTimeTypeToken(this).getType();
	}
	@Override
	public boolean requiresAuth() {
		return false;
	}
	
	public static long getServerTime() throws ServiceException {
		ServerTimeApi gst = new ServerTimeApi();
		Collection<Long> empty = new ArrayList<Long>();
		Collection<Long> fetched = gst.executeWithAuth(null, ApiMethod.GET, empty);
		// Any reply other than exactly one value, including an empty one, becomes
		// CLIENT_CANNOT_PARSE.
		if (fetched.size() != 1) {
			throw new ServiceException(ErrorCause.CLIENT_CANNOT_PARSE, "gst got " + fetched);
		} else {
			return fetched.iterator().next();
		}
	}

}
