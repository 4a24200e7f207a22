/*
 * Makes the authenticated "room" multiplayer calls, in which each room travels as a JSON string.
 * getRoom and listRooms receive strings and decode each one into SwMPRoomUpdate with GameJson's
 * Gson. putRoom and putRoomAsync encode the room before sending. The blocking calls record an
 * analytics event only after the server call and decoding finish without throwing.
 * getMaxConcurrent returns 1 for this call.
 */
package unnamed;

import com.garvinex.common.json.SwMPRoomUpdate;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Multiplayer interface for pulling and pushing room updates.
 */
public class RoomApi extends ServerCall<String> {
	private static final Logger log = new Logger(RoomApi.class);
	private static final RoomApi instance = new RoomApi();
	@Override
	protected String getApiName() {
		return "room";
	}
	@Override
	public boolean requiresAuth() {
		return true;
	}
	@Override
	public Type getResultType() {
		return new RoomTypeToken(this).getType();
	}

	public static Collection<SwMPRoomUpdate> getRoom(String roomId) throws ServiceException {
		List<String> call = new ArrayList<String>();
		call.add(roomId);
		Gson gson = GameJson.getGson();
		Collection<String> uRooms = instance.execute(ApiMethod.GET, call);
		ArrayList<SwMPRoomUpdate> sRooms = new ArrayList<SwMPRoomUpdate>(uRooms.size());
		// Each string is decoded on its own; a malformed one makes Gson throw before the analytics
		// event.
		for (String uRoom : uRooms) {
			sRooms.add(gson.fromJson(uRoom, SwMPRoomUpdate.class));
		}
		Analytics.trackEvent("api", "room", "get", 1);
		return sRooms;
	}
	
	public static Collection<SwMPRoomUpdate> listRooms(Uid occupantUid, Collection<String> otherUids) throws ServiceException {
		List<String> call = new ArrayList<String>(1 + otherUids.size());
		// The occupant's base64 uid always comes first, followed by otherUids in their iteration
		// order.
		call.add(occupantUid.toBase64());
		call.addAll(otherUids);
		
		Gson gson = GameJson.getGson();
		Collection<String> uRooms = instance.execute(ApiMethod.LIST, call);
		ArrayList<SwMPRoomUpdate> sRooms = new ArrayList<SwMPRoomUpdate>(uRooms.size());
		for (String uRoom : uRooms) {
			sRooms.add(gson.fromJson(uRoom, SwMPRoomUpdate.class));
		}
		Analytics.trackEvent("api", "room", "list", 1);
		return sRooms;
	}
	@Override
	protected int getMaxConcurrent() {
		return 1;
	}
	public static void putRoom(SwMPRoomUpdate room) throws ServiceException {
		String data = GameJson.getGson().toJson(room);
		instance.execute(ApiMethod.PUT, Arrays.asList(data));
		Analytics.trackEvent("api", "room", "put", 1);
	}

	public static void putRoomAsync(SwMPRoomUpdate room, ResultCallback<String> callback) {
		// The JSON is produced before queuing, so later edits to room do not change what is sent.
		SwMPRoomUpdate copy = room.copy();
		String data = GameJson.getGson().toJson(copy);
		instance.executeAsync(ApiMethod.PUT, Arrays.asList(data), true,
				0, 0, callback);
	}
}
