/*
 * Routes every message this handler receives to the battle screen's handleCombatMessage, passing
 * event, argument and data unchanged.
 */
package unnamed;

class BattleEventHandler extends MessageHandler2 {
    final BattleScreen screen;

    BattleEventHandler(BattleScreen screen, String name) {
        super(name);
        this.screen = screen;
    }

    @Override
    public void onMessage(int event, int argument, Object data) {
    	screen.handleCombatMessage(event, argument, data);
    }
}
