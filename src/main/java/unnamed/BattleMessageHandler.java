/*
 * Routes messages from the handler named by the binder string to the battle scene. Type 10 hands
 * the finished BattleLoader to receiveLoadedBattle, and any other type is only logged.
 */
package unnamed;

class BattleMessageHandler extends MessageHandler2 {
    final BattleScene battleScene;

    BattleMessageHandler(BattleScene battleScene, String binderString) {
        super(binderString);
        this.battleScene = battleScene;
    }

    @Override
    public void onMessage(int type, int what, Object arg) {
        switch (type) {
            case 10: // a battle has finished loading
                // The argument must be a BattleLoader or the cast throws ClassCastException; what
                // is not used.
                battleScene.receiveLoadedBattle((BattleLoader)arg);
                break;
            default:
                BattleScene.log.error("TODO ", type);
        }
    }
}
