/*
 * Connection listener used when creating a raid room: once the connection succeeds, it asks the
 * client to send the room request with the saved properties and player limit. A failure is only
 * logged.
 */
package unnamed;

import java.util.HashMap;

class CreateRaidRoomConnectCallback extends Listener {
    final MultiplayerClient client;
    final HashMap roomProperties;
    final int maxNPlayers;

    CreateRaidRoomConnectCallback(MultiplayerClient client, HashMap roomProperties, int maxNPlayers) {
        this.client = client;
        this.roomProperties = roomProperties;
        this.maxNPlayers = maxNPlayers;
    }

    @Override
    public void onSuccess() {
        client.log.debug("createRaidRoom connect onSuccess");
        client.sendRoomRequest(roomProperties, maxNPlayers);
    }

    @Override
    public void onFailure(Exception e) {
        client.log.debug("createRaidRoom connect failed ", e);
    }
}
