/*
 * Represents one multiplayer raid room built from a property map. The constructor binds the
 * required properties and parses the server raid JSON. After that, incoming updates change boss HP
 * and raid state through setProperty, and outgoing changes go through lowerBossHp and
 * setRaidState. Outgoing messages are encoded here and handed to the subclass's send or
 * deliverToUser, and failures are logged rather than thrown. Subclasses own the transport, the
 * join state and property publishing; rooms are equal by room id and can be ordered by raid end
 * time.
 */
package unnamed;

import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwServerRaid;

import java.util.Comparator;
import java.util.HashMap;

/**
 * A raid room, this has the important data like the room id and properties.
 * Note that server raids is stored, the boss HP and quest UID.
 */
public abstract class BattleRoom {
    private static final Logger log = new Logger(BattleRoom.class);
    /**
     * Sorts by server raid end time, so every room it compares must have a parsed server raid.
     */
    public static final Comparator<BattleRoom> ORDER_BY_END_TIME = new BattleRoomComparator();
    private static int instanceCount = 0;
    private RoomMode category;
    private String serverRaidJson;
    private Uid questUid;
    private Opponent opponent;
    private int bossHp;
    private int raidState;
    private SwServerRaid serverRaid;
    private boolean dirty = false;
    /**
     * Identity of the room; equals, hashCode, the comparator and every outgoing message use it.
     */
    protected final String roomId;
    /**
     * The constructor's map is kept by reference, and setProperty writes accepted values back into
     * it.
     */
    private final HashMap<MessageKey, Object> properties;

    /**
     * Asks the MultiplayerClient singleton to drop its room with this room's id and returns what
     * that call returns.
     */
    public static BattleRoom removeClient(BattleRoom room) {
        return MultiplayerClient.getInstance().removeClientRoom(room.roomId);
    }

    protected BattleRoom(String roomId, HashMap<MessageKey, Object> properties) {
        this.roomId = roomId;
        this.properties = properties;
        // Runs inside the base constructor, before any subclass constructor body, so extraction
        // must not rely on subclass state.
        extractProperties();
    }

    /**
     * Binds and validates all of the properties; a server raid that fails to parse is dropped.
     */
    private void extractProperties() {
        Object value = properties.get(MessageKey.CATEGORY);
        // Category is optional: a missing or non-string value gives null instead of a failure.
        category = value instanceof String //
                        ? RoomMode.fromValue((String) value)
                        : null;
        value = properties.get(MessageKey.QUEST_UUID);
        // QUEST_UUID, SERVER_RAID and BOSS_HP are each checked for type before the cast that
        // follows.
        log.check(value instanceof String, "Bad QUEST_UUID ", value);
        String questUuid = (String) value;
        value = properties.get(MessageKey.SERVER_RAID);
        log.check(value instanceof String, "Bad SERVER_RAID ", value);
        serverRaidJson = (String) value;
        value = properties.get(MessageKey.BOSS_HP);
        log.check(value instanceof Integer, "Bad BOSS_HP ", value);
        bossHp = (Integer) value;
        value = properties.get(MessageKey.RAID_STATE);
        if (value instanceof Integer) {
            raidState = (Integer) value;
        } else {
            // A missing RAID_STATE is reported and leaves raidState at its default of 0.
            log.report(MessageKey.RAID_STATE.required, "required RAID_STATE missing");
        }

        if (serverRaidJson != null) {
            try {
                // Parsing, the quest uid, the opponent and the quest id check all sit in one try.
                // Any failure among them leaves serverRaid null and hasServerRaid false, though
                // questUid or opponent may keep values set before the failure.
                serverRaid = GameJson.getGson().fromJson(serverRaidJson, SwServerRaid.class);
                questUid = Uid.fromString(serverRaid.questUUID);

                opponent = ChallengeQuest.buildOpponent(serverRaid.boss);
                // The quest id inside the server raid JSON should match the separate QUEST_UUID
                // property.
                log.check(serverRaid.questUUID.equals(questUuid));
            } catch (Exception ex) {
                log.warn("extractProperties bad serverRaid ", properties, " : ", ex);
                serverRaid = null;
            }
        } else {
            log.warn("extractProperties no serverRaid property ", properties);
        }
    }

    /** Indicates that the server raid info has been read. */
    public boolean hasServerRaid() {
        return serverRaid != null;
    }

    /**
     * Applies the mutable properties present in the given map.
     */
    protected void applyProperties(HashMap<MessageKey, Object> properties) {
        // Only keys in MessageKey.bossHpKeys are considered, and keys that are absent or mapped to
        // null are skipped, so a partial update leaves the other values as they were.
        for (MessageKey bossHpKey : MessageKey.bossHpKeys) {
            Object value = properties.get(bossHpKey);
            if (value != null) {
                setProperty(bossHpKey, value);
            }
        }
    }

    /**
     * Set one property.
     */
    protected void setProperty(MessageKey updatedKey, Object value) {
        // A known key is written to both the property map and its field only when the value is an
        // Integer that differs from the current one, so repeating an update does nothing.
        switch (updatedKey) {
            case BOSS_HP:
                if (value instanceof Integer) {
                    int newValue = (Integer) value;
                    if (bossHp != newValue) {
                        properties.put(updatedKey, value);
                        bossHp = newValue;
                        // A changed boss HP, unlike a raid state change, is also announced through
                        // MultiplayerClient as a room update.
                        MultiplayerClient.getInstance().sendRoomAddedOrUpdated(this);
                    }
                } else {
                    log.warn("BOSS_HP not Integer? ", value);
                }
                break;

            case RAID_STATE:
                if (value instanceof Integer) {
                    int newValue = (Integer) value;
                    if (raidState != newValue) {
                        properties.put(updatedKey, value);
                        raidState = newValue;
                    }
                } else {
                    log.warn("RAID_STATE not Integer? ", value);
                }
                break;

            default:
                // Keys without a case change no state here.
                log.checkWarn(MessageKey.bossHpKeys.contains(updatedKey), "onPropertySet TODO mutable property ", updatedKey);
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public RoomMode getCategory() {
        return category;
    }

    /** Server Raid information, the client does not always have this available. */
    public SwServerRaid getServerRaid() {
        return serverRaid;
    }

    public long getEndTime() {
        // Requires a parsed server raid; when hasServerRaid is false, serverRaid is null here.
        return serverRaid.tEnd;
    }

    public long getRemainingTime(NetworkTime time) {
        // Positive before the end and negative after it; for example, an end of 5000 with a
        // network time of 4200 gives 800.
        return getEndTime() - time.value;
    }

    public Uid getQuestUid() {
        return questUid;
    }

    public int getBossHp() {
        return bossHp;
    }

    public SwServerRaid.State getRaidState() {
        // The stored int is narrowed to short to look up the state by its code.
        return SwServerRaid.State.fromCode((short) raidState);
    }

    /** Sends the given value as the new boss HP property if it is below the current boss HP. */
    public void lowerBossHp(int amount) {
        // Only a decrease is sent: with bossHp 500, an amount of 300 sends 300, while 500 or 600
        // sends nothing. This method leaves the bossHp field unchanged.
        if (amount < bossHp) {
            updateProperty(MessageKey.BOSS_HP, amount);
        }
    }

    /** Changes the raid state. */
    public void setRaidState(SwServerRaid.State state) {
        if (raidState != state.code) {
            // Logged before the update, so getRaidState still shows the old state.
            log.debug("setRaidStateProperty from ", getRaidState(), " to ", state);
            updateProperty(MessageKey.RAID_STATE, Integer.valueOf(state.code));
            // The field is updated right after sending, unlike in lowerBossHp, so a second call
            // with the same state sends nothing.
            raidState = state.code;
        }
    }

    public void sendAttack(AttackAction action, SwPlayerBattleData sent) {
        sendToRoom(new AttackMessage(action, roomId, sent).encode());
    }

    /** Sends to the recipient if one is given, otherwise to the whole room. */
    public void sendNpcStatus(SwPlayerBattleData sent, String recipient, GameItem victoryMemento, boolean mementoBeat) {
        // The message is encoded once, then sent either to one user or to the whole room.
        byte[] encoded = new NpcStatusMessage(roomId, sent, victoryMemento, mementoBeat).encode();
        if (recipient != null) {
            sendToUser(encoded, recipient);
        } else {
            sendToRoom(encoded);
        }
    }

    public void sendRequestStatus(RequestStatusType requested) {
        sendToRoom(new RequestStatusMessage(requested, roomId).encode());
    }

    /**
     * Wraps with exception handling and logs failed sends.
     * 
     * @see #send
     */
    private void sendToRoom(byte[] encoded) {
        try {
            // A ReasonedException from the transport is reported and tagged, not rethrown, so
            // callers of the send methods never see a failed send.
            send(encoded);
        } catch (ReasonedException ex) {
            log.report("doSendRoomMessage failed ", ex);
            MultiplayerClient.noOpTag("doSendRoomMessage failed " + ex);
        }
    }

    /**
     * Wraps with exception handling and logs failed sends.
     * 
     * @see #send
     */
    private void sendToUser(byte[] encoded, String recipient) {
        try {
            // Failure handling matches sendToRoom.
            deliverToUser(encoded, recipient);
        } catch (ReasonedException ex) {
            log.report("doSendMessageRoomToUser failed ", ex);
            MultiplayerClient.noOpTag("doSendMessageRoomToUser failed " + ex);
        }
    }

    /**
     * Implement for sending to the room; a failed send is thrown as a {@link ReasonedException}.
     */
    abstract protected void send(byte[] encoded);

    /** See {@link #send(byte[])}. */
    protected void deliverToUser(byte[] encoded, String recipient) {
        // By default the recipient is ignored and the message goes to the whole room; a subclass
        // that can address one user overrides this.
        send(encoded);
    }

    /** Manages the details of updating one property. */
    protected void updateProperty(MessageKey key, Object value) {
        // A single-entry map lets one property go through the same updateProperties path as a
        // batch.
        HashMap<MessageKey, Object> updated = new HashMap<MessageKey, Object>(1);
        updated.put(key, value);
        updateProperties(updated);
    }

    public abstract void leaveRoom();

    /** True once the room is joined and subscribed. */
    public abstract boolean isInRoom();

    /** Forgets the join and subscription, as after a lost connection. */
    protected abstract void resetState();

    public abstract int getCount();

    abstract public void reset();

    abstract protected void updateProperties(HashMap<MessageKey, Object> updates);

    public abstract void requestRoomInfo();

    @Override
    public int hashCode() {
        // Hashes only the room id, with null giving 0, which keeps it consistent with equals.
        return roomId == null ? 0 : roomId.hashCode();
    }

    /** Two rooms are equal only if their room ID match. */
    @Override
    public boolean equals(Object that) {
        // Both the runtime class and the room id must match, so rooms of different subclasses with
        // the same id are not equal; two null ids count as equal.
        return this == that ? true
                        : that == null ? false
                                        : getClass() != that.getClass() ? false : //
                                                        roomId == null ? ((BattleRoom) that).roomId == null
                                                                        : roomId.equals(((BattleRoom) that).roomId);
    }

    @Override
    public String toString() {
        // Calls the abstract getCount, so the output depends on the subclass.
        return StringUtil.format("%s n=%d %s", roomId, getCount(), properties);
    }
}
