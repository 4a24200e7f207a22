/*
 * Base for lobby event receivers, registered under the name lobbyHandler. onMessage decodes the
 * int code with LobbyMessageWhat.of and dispatches to one abstract callback. It casts obj to the
 * type that event carries: a chat message, a room list, a single room or an exception; the other
 * events carry no object. Because onMessage is final, subclasses can only react through the
 * callbacks.
 */
package unnamed;

import java.util.ArrayList;

public abstract class LobbyHandler extends MessageHandler2 {
    public LobbyHandler() {
        super("lobbyHandler");
    }

    @Override
    public final void onMessage(int what, int arg1, Object obj) {
        // The code is the LobbyMessageWhat ordinal, so reordering that enum changes which callback
        // each code reaches.
        LobbyMessageWhat w = LobbyMessageWhat.of(what);
        switch(w) {
            case JOIN_LOBBY:
                onJoinLobby();
                break;
            case JOIN_LOBBY_ROOMS_LOADED:
                onLobbyRoomsLoaded();
                break;
            case LEFT_LOBBY:
                onLeftLobby();
                break;
            case LOBBY_MESSAGE:
                onLobbyMessage((ChatMessage)obj);
                break;
            case ROOM_LIST_UPDATE:
                onRoomListUpdate((ArrayList<BattleRoom>)obj);
                break;
            case ROOM_ADDED_OR_UPDATED:
                onRoomAddedOrUpdated((BattleRoom)obj);
                break;
            case ROOM_DESTROYED:
                onRoomDestroyed((BattleRoom)obj);
                break;
            case FAILED:
                onFailed((Exception)obj);
                break;
            case LOST_CONNECTION:
                onLostConnection();
                break;
            default:
                MultiplayerClient.log.warn("TODO ", w);
                break;
        }
    }

    public abstract void onJoinLobby();
    public abstract void onLobbyRoomsLoaded();
    public abstract void onLeftLobby();
    public abstract void onLostConnection();
    public abstract void onLobbyMessage(ChatMessage msg);
    public abstract void onFailed(Exception e);
    public abstract void onRoomAddedOrUpdated(BattleRoom room);
    public abstract void onRoomDestroyed(BattleRoom room);
    public abstract void onRoomListUpdate(ArrayList<BattleRoom> rooms);
}
