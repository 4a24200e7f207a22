package unnamed;

class BattleEventHandler extends MessageHandler2 {
    final CombatOverlay screen;

    BattleEventHandler(CombatOverlay screen, String name) {
        super(name);
        this.screen = screen;
    }

    @Override
    public void onMessage(int event, int argument, Object data) {
    	// Event arrives as an ordinal; BattleEvent.fromOrdinal turns it back into the enum.
    	screen.handleBattleEvent(event, argument, data);
    }
}
