package unnamed;

import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwServerRaid;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class RaidApi extends ServerCall<SwServerRaid> {
	static final Logger log = new Logger(RaidApi.class);
	private static final RaidApi instance = new RaidApi();
	@Override
	protected String getApiName() {
		return "raid";
	}
	@Override
	public Type getResultType() {
		return new RaidTypeToken(this).getType();
	}
	@Override
	public boolean requiresAuth() {
		return true;
	}	
	private RaidApi() {}

	/**
	 * Sends a shallow copy that holds only this player's data, so the caller's raid keeps its own
	 * playerData list.
	 */
	public static void putPlayerData(SwServerRaid raid, SwPlayerBattleData data) {
		SwServerRaid request = raid.shallowCopy();
		request.playerData = new ArrayList<>();
		request.playerData.add(data);
		instance.executeAsync(ApiMethod.PUT, Arrays.asList(request), false,
				0, 1, new PutRaidCallback());
	}

	/**
	 * Blocking: creates the raid on the server and returns the server's copy, or null when the
	 * call fails. The request carries only the raid, so firstCreation is logged, not sent.
	 */
	public static SwServerRaid createRaid(SwServerRaid raid, boolean firstCreation) {
		log.debug("createRaid first ", firstCreation);
		try {
			return instance.execute(ApiMethod.CREATE, Arrays.asList(raid)).iterator().next();
		} catch (ServiceException e) {
			log.error("createRaid failed ", e);
			return null;
		}
	}


}
