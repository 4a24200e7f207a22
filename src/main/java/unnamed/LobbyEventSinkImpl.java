/*
 * A BattleReceiver built with no handler and round 0, whose isValid always reports false.
 */
package unnamed;

/**
 * The sink MultiplayerClient reports to until a lobby or room handler gives it a sender: it drops
 * every message.
 */
final class LobbyEventSinkImpl extends BattleReceiver {
    LobbyEventSinkImpl() {
        super(null, 0);
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
