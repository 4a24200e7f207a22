/*
 * Passed to battleView.update; forwards each timed event to BattleScene.doPlayerEventCallback2.
 */
package unnamed;

class PlayerEventListener implements EventSink {
    final BattleScene battleScene;

    PlayerEventListener(BattleScene battleScene) {
        this.battleScene = battleScene;
    }

    @Override
    public void accept(TimedEvent event) {
        battleScene.doPlayerEventCallback2(event);
    }
}
