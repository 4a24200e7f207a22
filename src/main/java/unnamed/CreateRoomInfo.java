/*
 * Describes a room to create, or to join when a matching room exists, with the values and keys to
 * match on and a player limit.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateRoomInfo {
    protected final HashMap<MessageKey, Object> matchValues;
    protected final boolean alwaysCreate;
    protected final int maxNPlayers;
    protected final ArrayList<MessageKey> matchKeys;

    protected CreateRoomInfo(boolean alwaysCreate, int maxNPlayers, HashMap<MessageKey, Object> matchValues, ArrayList<MessageKey> matchKeys) {
        // Without alwaysCreate the request must match on something, so at least one match key is
        // expected.
        MultiplayerClient.log.checkTrue(alwaysCreate || (matchKeys != null && !matchKeys.isEmpty()), "alwaysCreate false without matchKeys");
        this.matchValues = matchValues;
        this.alwaysCreate = alwaysCreate;
        this.maxNPlayers = maxNPlayers;
        this.matchKeys = matchKeys;
    }

    @Override
    public String toString() {
        return StringUtil.format("%s %s, match %s", alwaysCreate ? "Create" : "Create/Join", matchValues, matchKeys);
    }
}
