/*
 * Holds one chat message's text, sender and id, built from a JSON object in which the chat, sender
 * and id strings are required.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage2 {
	private String chat;
	private String sender;
	private String id;
	private boolean isLobby;
	
	public ChatMessage2(String chat, String sender, String id, boolean isLobby) {
		super();
		
		this.chat = chat;
		this.sender = sender;
		this.id = id;
		
		this.isLobby = isLobby;
	}
	
	public static ChatMessage2 fromJson(JSONObject obj) throws JSONException {
		String chat = obj.getString("chat");
		String sender = obj.getString("sender");
		String id = obj.getString("id");
		
		// Only the presence of an isLobby key counts and its value is ignored, so a false value
		// still marks a lobby message.
		boolean isLobby = obj.has("isLobby");
		
		return new ChatMessage2(chat, sender, id, isLobby);
	}
}
