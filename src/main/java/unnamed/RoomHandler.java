/*
 * Base for room event receivers. onMessage turns the int code into a RoomMessageWhat and calls the
 * matching abstract method, casting obj to that event's type, so subclasses only implement the
 * callbacks.
 */
package unnamed;

public abstract class RoomHandler extends MessageHandler2 {
    public RoomHandler() {
        super("roomHandler");
    }

    @Override
    public final void onMessage(int what, int arg1, Object obj) {
        RoomMessageWhat w = RoomMessageWhat.of(what);
        switch(w) {
            case JOIN_ROOM:
                onJoinRoom((BattleRoom)obj);
                break;
            case ROOM_MESSAGE:
                // Room messages arrive as a two-element array: the room first, then the chat
                // message.
                Object[] args = (Object[])obj;
                onRoomMessage((BattleRoom)args[0], (ChatMessage)args[1]);
                break;
            case LOST_CONNECTION:
                onLostConnection((BattleRoom)obj);
                break;
            case FAILED:
                onFailed((Exception)obj);
                break;
            default:
                MultiplayerClient.log.warn("TODO ", w);
                break;
        }
    }

    public abstract void onRoomMessage(BattleRoom room, ChatMessage msg);
    public abstract void onFailed(Exception e);
    public abstract void onJoinRoom(BattleRoom room);
    public abstract void onLostConnection(BattleRoom room);
}
