/*
 * Base for messages that carry the sender's identity and target room inside a versioned frame. The
 * outgoing constructor fills the fields from the current user, the multiplayer client and network
 * time. writeBody encodes those fields in a fixed order. The incoming constructor reads them in
 * that same order from raw bytes, then seeks to the frame end named by the header.
 */
package unnamed;

import com.garvinex.common.json.SwServerUser;

public abstract class Message2 extends MessageBase {
    private final short protocolVersion;
    public final long startTime;
    public final String roomType;
    public final String accountId;
    public final String displayName;
    public final String clientTag;
    public final long sessionId;

    protected Message2(MessageType messageType, String roomType) {

        super(messageType);
        // Each outgoing message gets a fresh random sequence value.
        this.sequence = SecureRandomSource.nextLong();
        this.protocolVersion = 1;

        NetworkTime networkTime = NtpClock.getNetworkTime();
        // startTime falls back to 0 when no network time is available.
        this.startTime = networkTime != null ? networkTime.value : 0;
        this.roomType = roomType;

        MultiplayerClient multiplayerInstance = MultiplayerClient.getInstance();
        // An outgoing message can only be built while a multiplayer client instance exists;
        // otherwise this throws IllegalStateException.
        if (multiplayerInstance == null) {
            throw new IllegalStateException("No client?");
        }

        SwServerUser currentUser = MessageFilter.getCurrentUser();
        this.accountId = currentUser.getAccountId();
        this.displayName = currentUser.getDisplayName();
        String clientId = multiplayerInstance.getLocalName();
        // A null local name is stored as an empty string, and the reading constructor maps an
        // empty tag back to null.
        this.clientTag = clientId == null ? "" : clientId;

        this.sessionId = multiplayerInstance.getClientId();
    }

    protected Message2(MessageType messageType, byte[] raw) {
        super(messageType, raw);

        // Reads must follow writeBody's order: startTime, room, account, display name, client tag,
        // then session id.
        FrameHeader header = reader.readFrame();
        protocolVersion = header.version;

        startTime = reader.readLong();
        roomType = reader.readString();
        accountId = reader.readString();
        displayName = reader.readString();
        String clientTagStr = reader.readString();
        clientTag = StringUtil.isEmptyString(clientTagStr) ? null : clientTagStr;
        sessionId = reader.readLong();

        if (header.version >= 2) {
        }

        // Moves the reader to the end of the frame described by header, past any bytes in it not
        // read above.
        reader.seekToFrameEnd(header);
    }

    public boolean isGlobalRoom() {
        return "Lobby".equals(roomType)|| "Broadcast".equals(roomType);
    }

    public boolean matchesRoom(String roomName) {
        // A query for "Broadcast" matches any message; a null roomType throws
        // NullPointerException.
        return roomType.equals(roomName) || "Broadcast".equals(roomName);
    }

    public SwServerUser lookupUser() {
        return MessageFilter.findOrCreateUser(accountId, displayName);
    }

    @Override
    protected void writeBody(ByteWriter writer) {
        // beginFrame and patchLength bracket the fields, so the frame length is filled in after
        // they are written.
        FrameHeader header = writer.beginFrame(protocolVersion);
        writer.writeLong(startTime);
        writer.writeString(roomType);
        writer.writeString(accountId);
        writer.writeString(displayName);
        writer.writeString(clientTag);
        writer.writeLong(sessionId);
        writer.patchLength(header);
    }

    @Override
    public String toString() {
        return StringUtil.format("%s(%s) -> %s @%s", displayName, accountId, roomType, Logger.formatElapsed(startTime));
    }

}
