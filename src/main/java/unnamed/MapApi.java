/*
 * Makes the unauthenticated singleton "v" call. It sends one string map in a blocking GET and
 * returns the first map of the reply. The reply type is built once from MapTypeToken and reused.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class MapApi extends ServerCall<Map<String,String>> {
	private static final Logger log = new Logger(MapApi.class);
	private static final Type mapType = new MapTypeToken().getType();
	private static final MapApi instance = new MapApi();
	private MapApi() {}
	public static MapApi getInstance() {
		return instance;
	}
	@Override
	protected String getApiName() {
		return "v";
	}
	@Override
	public Type getResultType() {
		return mapType;
	}
	@Override
	public boolean requiresAuth() {
		return false;
	}
	
	public Map<String, String> fetchMap(Map<String, String> info) throws ServiceException {
		Collection<Map<String, String>> responses = execute(
				ApiMethod.GET, Arrays.asList(info));
		// Any further response maps are ignored.
		return responses.iterator().next();
	}
	

}
