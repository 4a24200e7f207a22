/*
 * Passed to the room update; forwards each timed event to BattleScene.doRoomEventCallback.
 */
package unnamed;

class RoomEventListener2 implements EventSink {
    final BattleScene battleScene;

    RoomEventListener2(BattleScene battleScene) {
        this.battleScene = battleScene;
    }

    @Override
    public void accept(TimedEvent event) {
        battleScene.doRoomEventCallback(event);
    }
}
