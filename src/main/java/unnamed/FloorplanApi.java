/*
 * Makes the unauthenticated "floorplan" call. loadFloorplans base64-encodes each Uid, sends the
 * list in one blocking GET and returns the server's strings, decoded through FloorplanTypeToken.
 * Any ServiceException passes straight to the caller.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FloorplanApi extends ServerCall<String> {
	private static final Logger log = new Logger(FloorplanApi.class);
	private static final FloorplanApi instance = new FloorplanApi();
	@Override
	protected String getApiName() {
		return "floorplan";
	}
	@Override
	public boolean requiresAuth() {
		return false;
	}
	@Override
	public Type getResultType() {
		return new FloorplanTypeToken(this).getType();
	}

	public static Collection<String> loadFloorplans(List<Uid> uids) throws ServiceException {
		List<String> strUids = new ArrayList<String>();
		for (Uid uid : uids) {
			strUids.add(uid.toBase64());
		}
		return instance.execute(ApiMethod.GET, strUids);
	}
}
