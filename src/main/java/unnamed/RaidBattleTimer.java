/*
 * Relays each delayed timer message to the raid battle's handleTimer, passing its arguments
 * unchanged.
 */
package unnamed;

class RaidBattleTimer extends MessageHandler2 {
    final RaidBattle md;

    RaidBattleTimer(RaidBattle md, String name) {
        super(name);
        this.md = md;
    }

    @Override
    public void onMessage(int arg1, int arg2, Object in) {
        md.handleTimer(arg1, arg2, in);
    }
}
