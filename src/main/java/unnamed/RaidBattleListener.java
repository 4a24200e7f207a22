/*
 * Forwards room callbacks for a join, an incoming message, a lost connection and a failure
 * straight to the owning raid battle, whose synchronized handlers run its state machine.
 */
package unnamed;

class RaidBattleListener extends RoomHandler {

    final RaidBattle md;

    RaidBattleListener(RaidBattle md) {
        this.md = md;
    }

    @Override
    public void onJoinRoom(BattleRoom theRoom) {
        md.handleJoinRoom(theRoom);
    }

    @Override
    public void onRoomMessage(BattleRoom room, ChatMessage cm) {
        md.handleRoomMessage(room, cm);
    }

    @Override
    public void onLostConnection(BattleRoom theRoom) {
        md.handleLostConnection(theRoom);
    }

    @Override
    public void onFailed(Exception e) {
        md.handleFailed(e);
    }
}
