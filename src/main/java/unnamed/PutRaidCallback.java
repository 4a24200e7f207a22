/*
 * Handles RaidApi.putPlayerData's asynchronous PUT; success and error are only logged at debug
 * level.
 */
package unnamed;

import com.garvinex.common.json.SwServerRaid;

import java.util.Collection;

final class PutRaidCallback implements ResultCallback<SwServerRaid> {
	@Override
	public void onSuccess(Collection<SwServerRaid> objects) {
		RaidApi.log.debug("put ok");
	}
	@Override
	public void onError(ServiceException error) {
		RaidApi.log.debug("put got ", error);
	}	
}
