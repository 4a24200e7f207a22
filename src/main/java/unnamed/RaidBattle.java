/*
 * Tracks one raid boss fight for the local player. It keeps every participant's battle data in a
 * map keyed by user and drives a state machine from IDLE, through waiting for a create or join, a
 * synced battle, and disconnection and reconnection, to VICTORY_FINAL. Room events arrive through
 * RaidBattleListener and delayed events through RaidBattleTimer; both call the synchronized handle
 * methods, and every state change is reported to the BattleListener. Local attacks and blocks
 * update our own entry, are broadcast to the room and sometimes lower the shared boss hp, while
 * allies' hits are summed in an accumulator that the caller drains. When any player reports zero
 * boss hp, victory runs in two steps, and the second step waits until the battle is synced.
 */
package unnamed;

import android.os.SystemClock;

import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwServerRaid;
import com.garvinex.common.json.SwServerUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class RaidBattle {
    private static final Logger log = new Logger(RaidBattle.class);

    /**
     * Shared comparators for getRank: one ranks by damage first, the other by blocks first.
     */
    public static final Comparator<SwPlayerBattleData> DAMAGE_ORDER = new DamageOrderComparator();
    public static final Comparator<SwPlayerBattleData> BLOCK_ORDER = new BlockOrderComparator();

    private final SwServerUser localUser;
    private final Battle raidSession;
    /**
     * Raid quest of the session's stage. Its raid state gates publishing, and its setVictory
     * result decides whether the boss death is accepted.
     */
    private final RaidQuest serverRaid;

    // Create with RaidBattle.create()
    private RaidBattle(SwServerUser localUser, Battle raidSession, BattleListener listener) {
        log.debug("new SwRaidBattle for ", raidSession);

        this.localUser = localUser;
        this.raidSession = raidSession;
        this.serverRaid = raidSession.getStage().getRaid();

        // Must be assigned before the setState call below, which reports the new state through
        // this listener.
        this.listener = listener;

        setState(RaidBattleState.IDLE);
        battleDataByUser = new HashMap<>();
        // Both handlers hold this object and call back into its synchronized handle methods; the
        // timer handler also supplies the sender for delayed events.
        timerHandler = new RaidBattleTimer(this, "SwRaidBattleTimer");
        roomListener = new RaidBattleListener(this);
    }

    /**
     * The only way to build an instance. It rejects a null local user because every data lookup is
     * keyed on it, and raidSession is dereferenced here, so it must be non-null as well.
     */
    public static RaidBattle create(SwServerUser localUser, Battle raidSession, BattleListener listener) {
        if (localUser == null) {
            throw new IllegalArgumentException("createRaidBattle me is null");
        }
        log.debug("createRaidBattle ", raidSession.getKey());
        return new RaidBattle(localUser, raidSession, listener);
    }

    /**
     * Sender for delayed timer events. It is null until createBattle or joinBattle fetches a new
     * one, and enterRoom and startBossIsDead2 post through it.
     */
    private BattleReceiver timer;

    /**
     * Set by handleJoinRoom. While it is null nothing is sent to a room, no hp is posted, and
     * startBossIsDead2 finishes the victory at once.
     */
    private BattleRoom room;

    /**
     * Message held back until the battle reaches VICTORY_FINAL and then sent once by
     * handleTimerVictory; at most one is expected at a time.
     */
    private DeferredMessage pendingNotify;

    /**
     * Set when the boss died before the battle was synced; startSyncedBattle then runs the second
     * victory step and clears the flag.
     */
    private boolean deadBossWaiting;

    /**
     * Running total of allies' damage and hits since the caller last drained it with
     * takeAccumulated; it is guarded by its own lock, not by this object's.
     */
    private final AttackAccumulator attackAccumulator = new AttackAccumulator();

    /**
     * Cleared in startSyncedBattle when the synced boss hp is zero but our saved snapshot showed
     * the boss alive. Create, join and reset set it back to true.
     */
    private boolean statsTrusted = true; // assume until we learn otherwise

    /**
     * One battle-data entry per participant, including the local user. Every access locks the map
     * itself, and stored values are copies of what callers pass in.
     */
    private final HashMap<SwServerUser, SwPlayerBattleData> battleDataByUser;

    /**
     * Snapshot of our own data taken when entering a room; it shows whether we had already seen
     * the boss dead before we joined or rejoined.
     */
    private SwPlayerBattleData savedBattleData;

    private RaidBattleState state;

    private final BattleListener listener;
    /**
     * Elapsed-realtime milliseconds of the last hp post. The initial 0 lets the first due update
     * pass the 500 ms gate.
     */
    private long lastPostTime = 0;

    private final MessageHandler2 timerHandler;
    private final RoomHandler roomListener;

    private boolean bossDeadStarted = false; // avoid double-calls

    /**
     * Every state change goes through here, so the listener always sees the current state.
     */
    private void setState(RaidBattleState state) {
        log.debug("setState ", state);
        this.state = state;
        listener.setRaidState(raidSession, state);
    }

    public SwServerUser getLocalUser() {
        return localUser;
    }

    public BattleRoom getRoom() {
        return room;
    }

    /**
     * Starts a new room for a public raid. The state must be IDLE, and the per-battle flags are
     * cleared before the room request. The reply arrives later in handleJoinRoom, which syncs at
     * once from WAITING_CREATE.
     */
    public synchronized void createBattle(SwServerRaid dma) {
        log.assertTrue(this.state == RaidBattleState.IDLE, "setStateCreate not IDLE ", this.state);
        log.assertTrue(dma.state == SwServerRaid.State.PUBLIC, "createBattle with serverRaid state ", dma.state);

        // Fetches the sender that enterRoom and startBossIsDead2 later use for delayed events.
        timer = timerHandler.newSender();

        setState(RaidBattleState.WAITING_CREATE);

        pendingNotify = null;
        bossDeadStarted = false;
        deadBossWaiting = false;
        statsTrusted = true;

        MultiplayerClient.getInstance().createRaidRoom(dma, getRoomListener());
    }

    /**
     * Joins an existing raid room with our own data. If the battle is already synced or final, it
     * only reapplies the lowest known boss hp. The raid must be PUBLIC or VICTORY.
     */
    public synchronized void joinBattle(BattleRoom theRoom, SwPlayerBattleData mine) {
        SwServerRaid.State dmaState = serverRaid.getRaidState();
        log.assertTrue(dmaState == SwServerRaid.State.PUBLIC || dmaState == SwServerRaid.State.VICTORY,
            "joinBattle with serverRaid state ", dmaState);

        timer = timerHandler.newSender();

        // Stored first so that the map holds our entry before any sync or lowest-hp lookup reads
        // it; this store is skipped when the state is already VICTORY_FINAL.
        setPlayerBattleData(mine);

        switch (state) {
        case IDLE:
            setState(RaidBattleState.WAITING_JOIN);
            pendingNotify = null;
            bossDeadStarted = false;
            statsTrusted = true; // tentative
            // The reply comes back through handleJoinRoom while the state is WAITING_JOIN.
            MultiplayerClient.getInstance().joinRaidRoom(theRoom, getRoomListener());
            break;

        case BATTLE_SYNCED:
            // Our entry was just stored above, so the map is not empty and lowest cannot be null
            // here.
            SwPlayerBattleData lowest = findLowestOpponentHealth();
            applyLowestHp(lowest.opponentHp);
            listener.raidBattleUpdate(raidSession, lowest.opponentHp);
            break;

        case VICTORY_FINAL:
            applyLowestHp(0);
            listener.raidBattleUpdate(raidSession, 0);
            break;

        default:
            log.error("joinBattle wrong state ", this.state);
            break;
        }
    }

    /**
     * Pushes a copy of our data to the raid quest. When we are in a room and the battle is synced
     * or final, it also posts the lowest hp any player has reported. The whole step is skipped
     * while the raid is PENDING.
     */
    public void saveAndPublish() {
        if (this.serverRaid.getRaidState() == SwServerRaid.State.PENDING) {
            log.debug("saveAndPublishBattleData ignored in PENDING");
        }
        else {
            SwPlayerBattleData mine;
            synchronized (battleDataByUser) {
                // Copied under the map lock, so later changes from the room thread do not reach
                // the published data.
                mine = battleDataByUser.get(localUser).copy();
            }
            final SwPlayerBattleData lowest = findLowestOpponentHealth();
            log.debug("saveAndPublishBattleData mPBD ", mine, " lowest ", lowest.opponentHp);

            if (room != null
                && (state == RaidBattleState.BATTLE_SYNCED || state == RaidBattleState.VICTORY_FINAL)) {
                postOpponentHp(lowest.opponentHp);
            }
            this.serverRaid.updatePlayerData(mine);
        }
    }

    private RoomHandler getRoomListener() {
        return roomListener;
    }

    public void setPlayerBattleData(SwPlayerBattleData pbd) {
        storePlayerBattleData(pbd, null, false);
    }

    /**
     * Stores a copy of the data under the user found or created for its account id, then tells the
     * listener, passing the item and block flag and whether the user is new to this battle. Once
     * the state is VICTORY_FINAL, all data is frozen and updates are dropped.
     */
    private void storePlayerBattleData(final SwPlayerBattleData pbd, final GameItem scrap, final boolean blocked) {
        if (state == RaidBattleState.VICTORY_FINAL) {
            log.debug("setPlayerBattleData with vsFinal, ignore ", pbd);
            return;
        }

        SwServerUser putUser =
            MessageFilter.findOrCreateUser(pbd.accountId, pbd.screenName);
        boolean userNew;
        synchronized (battleDataByUser) {
            // put returns null only for a user not yet in the map, for example on an ally's first
            // status message.
            userNew = battleDataByUser.put(putUser, pbd.copy()) == null;
        }

        listener.raidPlayerUpdate(raidSession, putUser, pbd, userNew, scrap, blocked);
    }

    /**
     * Returns the zero-based position of user in the list sorted by comparator, or -1 if the user
     * is absent. With hideNotDead set, only players marked isFinal are ranked. For example,
     * damages of 900, 500 and 500 under DAMAGE_ORDER put the 900 player at 0.
     */
    public int getRank(SwServerUser user, boolean hideNotDead, Comparator<SwPlayerBattleData> comparator) {
        log.assertTrue(state == RaidBattleState.VICTORY_FINAL, "getRank in ", state);
        List<SwPlayerBattleData> list;
        synchronized (battleDataByUser) {
            Collection<SwPlayerBattleData> all = battleDataByUser.values();
            // Filtered into a new list under the lock, so the sort runs outside it.
            list = new ArrayList<>(all.size());
            for (final SwPlayerBattleData pd : all) {
                if (pd.isFinal || !hideNotDead) {
                    list.add(pd);
                }
            }
        }
        Collections.sort(list, comparator);

        for (int i = 0; i < list.size(); ++i) {
            final SwPlayerBattleData entry = list.get(i);
            // Matched by account id rather than by map key.
            if (entry.accountId.equals(user.getAccountId())) {
                return i;
            }
        }
        return -1; // not found
    }

    /**
     * Counts the participants, ourselves included, whose hit count is at least minimum. For
     * example, hits of 0, 3 and 7 with a minimum of 3 give 2.
     */
    public int countHitsAtLeast(int minimum) {
        int count = 0;
        synchronized (battleDataByUser) {
            for (SwPlayerBattleData pd : battleDataByUser.values()) {
                if (pd.nHits >= minimum) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns a copy, so callers cannot change the stored entry; our entry must already exist.
     */
    public SwPlayerBattleData getMyBattleData() {
        synchronized (battleDataByUser) {
            return battleDataByUser.get(localUser).copy();
        }
    }

    // Message Handlers

    final synchronized void handleJoinRoom(BattleRoom room) {
        // Runs when a room is joined or rejoined. A reconnect from the synced or disconnected
        // state re-requests status, a create syncs at once, and a fresh join first lowers our hp
        // from the raid and the room before requesting status.
        log.debug("handleJoinRoom ", this.state, " ", room);
        this.room = room;

        switch (this.state) {
        case BATTLE_SYNCED:
            setState(RaidBattleState.RECONNECT_WAITING_BATTLE_INFO);
            // enterRoom arms the join timer, and its expiry resyncs from
            // RECONNECT_WAITING_BATTLE_INFO.
            enterRoom(this.room);
            break;

        case VICTORY_FINAL:
            // Victory is final: the new room reference is kept, but nothing is resynced.
            break;

        case WAITING_CREATE:
            startSyncedBattle();
            break;

        case WAITING_JOIN:
            // only on a fresh join, not on reconnect
            applyRoomLowestHp();
            setState(RaidBattleState.WAITING_BATTLE_INFO);
            enterRoom(this.room);
            break;

        case DISCONNECTED:
            setState(RaidBattleState.RECONNECT_WAITING_BATTLE_INFO);
            enterRoom(this.room);
            break;

        default:
            log.error("handleJoinRoom unexpected current state ", this.state);
            break;
        }
    }

    // called from timer thread
    final synchronized void handleTimer(int arg1, int arg2, Object in) {
        // arg1 carries the TimerEvent ordinal passed to sendDelayed; arg2 and in are not used
        // here.
        final TimerEvent te = TimerEvent.fromIndex(arg1);
        log.debug("handleTimer ", te, " ", this.state);

        switch (te) {
        case JOIN_TIMER_DONE:
            handleTimerJoin();
            break;

        case VICTORY_TIMER_DONE:
            handleTimerVictory();
            break;

        default:
            log.error("TODO ", te);
            break;
        }
    }

    /**
     * On join-timer expiry, whatever status replies arrived within the 5 s window are taken as
     * enough to sync. In any other state, such as already synced, the event is stale and is
     * ignored.
     */
    private synchronized void handleTimerJoin() {
        switch (this.state) {
        case WAITING_BATTLE_INFO:
        case RECONNECT_WAITING_BATTLE_INFO:
            log.debug("handleTimerJoin ", this.state);
            startSyncedBattle();
            break;

        default:
            log.warn("Ignored timer in state ", this.state);
            break;
        }
    }

    /**
     * Enters VICTORY_FINAL and releases the queued notification, if there is one; after this,
     * incoming battle data is ignored.
     */
    private synchronized void handleTimerVictory() {
        log.debug("handleTimerVictory ", this.state);
        setState(RaidBattleState.VICTORY_FINAL);
        if (pendingNotify != null) {
            log.debug("handleTimerVictory sending notify message");
            pendingNotify.send();
            pendingNotify = null;
        }
    }

    /**
     * Sends msg at once if the battle is already final, and otherwise holds it until
     * handleTimerVictory. When the loader reports a debug failure, msg is dropped.
     */
    public synchronized void queueNotify(DeferredMessage msg) {
        log.assertNull(pendingNotify, "nofs vSF already set");
        if (BattleLoader.isDebugFailed()) {
            log.debug("nofs redundant");
        }
        else if (this.state == RaidBattleState.VICTORY_FINAL) {
            log.debug("nofs already final");
            msg.send();
        }
        else {
            log.debug("nofs queued");
            pendingNotify = msg;
        }
    }

    // called from room thread
    final synchronized void handleLostConnection(BattleRoom room) {
        log.debug("handleLostConnection ", this.state, " ", room);

        // Only states that had a live room connection move to DISCONNECTED; handleJoinRoom later
        // resumes from there as a reconnect.
        switch (this.state) {
        case IDLE:
        case VICTORY_FINAL:
        case WAITING_CREATE:
        case WAITING_JOIN:
        case DISCONNECTED:
            break;

        case BATTLE_SYNCED:
            setState(RaidBattleState.DISCONNECTED);
            break;

        case WAITING_BATTLE_INFO:
        case RECONNECT_WAITING_BATTLE_INFO:
            setState(RaidBattleState.DISCONNECTED);
            break;

        default:
            log.error("handleLostConnection bad state ", this.state);
            break;
        }
    }

    /**
     * A failure outside IDLE and VICTORY_FINAL abandons the battle: everything resets to IDLE, and
     * the listener gets the exception's reason, or UNSPECIFIED when the exception carries none.
     */
    final synchronized void handleFailed(Exception e) {
        if (this.state == RaidBattleState.IDLE
            || this.state == RaidBattleState.VICTORY_FINAL) {
            log.warn("handleFailed ignored from ", this.state, ": ", e);
        }
        else {
            log.warn("handleFailed from ", this.state, ": ", e);
            resetToIdle();
            listener.raidError(e instanceof ReasonedException ?
                       ((ReasonedException) e).reason : JoinRejectReason.UNSPECIFIED);
        }
    }

    /**
     * Lowers only our own stored boss hp, to the smallest of the raid's weakest player, the room's
     * boss hp and our own value; a room value of -1 means unknown. For example, ours 800, raid 600
     * and room 700 leave 600. It needs room to be set and our entry to exist.
     */
    private void applyRoomLowestHp() {
        // Starting at MAX_VALUE means a missing source never wins.
        int lowestHp = Integer.MAX_VALUE;
        final SwPlayerBattleData firstPlayerData = serverRaid.getWeakestPlayerData();
        if (firstPlayerData != null && firstPlayerData.opponentHp < lowestHp) {
            lowestHp = firstPlayerData.opponentHp;
        }

        final int roomHp = room.getBossHp();
        if (roomHp != -1 && roomHp < lowestHp) {
            lowestHp = roomHp;
        }

        synchronized (battleDataByUser) {
            SwPlayerBattleData mPBD = battleDataByUser.get(localUser);
            // Never raises our hp, since boss hp only goes down.
            if (lowestHp < mPBD.opponentHp) {
                mPBD.opponentHp = lowestHp;
            }
        }
    }

    // called from handleJoinRoom or the join timer
    // once initial battle data is in
    private synchronized void startSyncedBattle() {
        // lowest is the map's own entry, not a copy, so lowering it below also lowers that
        // player's stored hp.
        SwPlayerBattleData lowest = findLowestOpponentHealth();
        if (lowest == null) {
            log.error("startSyncedBattle ", state, " with no lowest?");
            return;
        }

        if (state == RaidBattleState.VICTORY_FINAL) {
            log.error("startSyncedBattle with VICTORY_FINAL");
            return;
        }

        // apply opponent health as reflected in the Room
        final int roomHp = this.serverRaid.getRoomBossHp();
        // -1 means the room has no hp recorded yet.
        if (roomHp != -1 && roomHp < lowest.opponentHp) {
            log.debug("startSyncedBattle roomBossHp ", roomHp, " < lowest ", lowest.opponentHp);
            lowest.opponentHp = roomHp;
        }

        log.debug("startSyncedBattle lowest ", lowest);

        // A boss at zero hp that our snapshot showed alive, or that we had no snapshot of, died
        // while we were away, so our stats for this fight are marked untrusted.
        if (lowest.opponentHp == 0 && (savedBattleData == null || savedBattleData.opponentHp > 0)) {
            log.debug("startSyncedBattle playerStatsNotTrusted");
            statsTrusted = false;
            listener.raidConnectionChanged(raidSession, statsTrusted);
        }

        // Resets the ally accumulator to this new baseline; a value of zero also marks the battle
        // over.
        applyLowestHp(lowest.opponentHp);

        final SwPlayerBattleData raidPBD;
        synchronized (battleDataByUser) {
            final SwPlayerBattleData mine = battleDataByUser.get(localUser);
            // lowest is the minimum over all entries, possibly lowered further by the room value,
            // so this only ever lowers our hp to match.
            mine.opponentHp = lowest.opponentHp;
            raidPBD = mine.copy();
        }

        // Each waiting state reports differently: a create reports the raid as created, a join
        // reports an update, and a reconnect reports a result. A boss death that arrived while we
        // were waiting is finished here.
        switch (state) {
        case WAITING_CREATE:
            setState(RaidBattleState.BATTLE_SYNCED);
            listener.raidCreated(raidSession);
            break;

        case WAITING_JOIN:
        case WAITING_BATTLE_INFO:
            setState(RaidBattleState.BATTLE_SYNCED);
            listener.raidBattleUpdate(raidSession, lowest.opponentHp);
            if (deadBossWaiting) {
                log.debug("deadBossWaiting during initial sync; killed while we were joining raid?");
                startBossIsDead2();
                deadBossWaiting = false;
            }
            break;

        case RECONNECT_WAITING_BATTLE_INFO:
            setState(RaidBattleState.BATTLE_SYNCED);
            listener.raidBattleResult(raidSession, lowest.opponentHp);
            if (deadBossWaiting) {
                startBossIsDead2();
                deadBossWaiting = false;
            }
            break;

        default:
            log.error("startSyncedBattle state ", state);
            break;
        }

        // Sent after the state switch, so the listener gets our synced hp once the state is
        // BATTLE_SYNCED.
        listener.raidPlayerUpdate(raidSession, localUser, raidPBD, false, null, false);
    }

    public void sendMyBattleData() {
        // BATTLE_SYNCED is reached only after a room join, so room is set here.
        if (state == RaidBattleState.BATTLE_SYNCED) {
            room.sendNpcStatus(getMyBattleData(), null, null, false);
        }
    }

    /**
     * Linear scan under the map lock that returns the stored object itself, not a copy. It returns
     * null only when the map is empty, and ties keep the first entry found.
     */
    private SwPlayerBattleData findLowestOpponentHealth() {
        SwPlayerBattleData lowest = null;
        synchronized (battleDataByUser) {
            for (SwPlayerBattleData other : battleDataByUser.values()) {
                if (lowest == null || other.opponentHp < lowest.opponentHp) {
                    lowest = other;
                }
            }
        }
        log.debug("findLowestOpponentHealth found ", lowest, " of ", battleDataByUser.size());

        return lowest;
    }

    final synchronized void handleRoomMessage(BattleRoom room, ChatMessage cm) {
        log.debug("handleRoomMessage ", state, " ", room, " ", cm);

        // ATTACK carries an ally's data and damage; BATTLE_STATUS carries data with an optional
        // item and a block flag; REQUEST_STATUS asks us to answer one client with our own data.
        switch (cm.type) {
            case ATTACK: {
                final AttackMessage amsg = (AttackMessage) cm;

                setPlayerBattleData(amsg.battleData);
                registerAttackMessage(amsg);
                break;
            }

            case BATTLE_STATUS: {
                final NpcStatusMessage amsg = (NpcStatusMessage) cm;
                storePlayerBattleData(amsg.battleData, amsg.npc, amsg.statusFlag);
                // An ally reporting zero boss hp ends the fight: the accumulator is marked over
                // and the victory starts.
                if (amsg.battleData.opponentHp == 0) {
                    markFinalAttack();
                    startBossIsDead1();
                }
                break;
            }

            case REQUEST_STATUS:
                switch (this.state) {
                case BATTLE_SYNCED: {
                    RequestStatusMessage statmsg = (RequestStatusMessage) cm;
                    // The reply is addressed only to the client that asked, by its tag.
                    String target = statmsg.clientTag;
                    SwPlayerBattleData mine;
                    synchronized (battleDataByUser) {
                        mine = battleDataByUser.get(localUser).copy();
                    }
                    log.assertNotNull(mine, "no data for me?");

                    room.sendNpcStatus(mine, target, null, false);
                    return;
                }
                default:
                    log.debug("Ignoring REQUEST_STATUS for battle info in state ", this.state);
                    return;
                }

            case COMPLAIN_OFFENSIVE_CONTENT:
                log.warn("TODO");
                break;

            case LOG:
                break;

            default:
                log.error("handleRoomMessage TODO");
                break;
        }
    }

    /**
     * Snapshots our data, asks peers for their status and the raid room for its info, then arms a
     * 5 s join timer. Replies arrive as BATTLE_STATUS messages, and the timer then syncs with
     * whatever has come in.
     */
    private synchronized void enterRoom(BattleRoom room) {
        savedBattleData = getMyBattleData();
        room.sendRequestStatus(RequestStatusType.NPC);
        RaidQuest dma = this.serverRaid;
        dma.getRaidRoom().requestRoomInfo();

        timer.sendDelayed(TimerEvent.JOIN_TIMER_DONE.ordinal(), 0, null, 5000);
    }

    /**
     * Adds an ally's damage to the accumulator when the battle is synced or the attack was the
     * kill, and starts the victory if it was the kill.
     */
    private void registerAttackMessage(AttackMessage amsg) {
        final int amount = amsg.damage;
        log.verbose("registerAttackMessage ", state, " an ally did ", amount, " damage");
        final boolean vsFinal = amsg.battleData.opponentHp == 0;
        if (state == RaidBattleState.BATTLE_SYNCED
            || vsFinal) {
            final AttackAccumulator acc = accumulateAttack(amount, vsFinal);
            listener.raidUpdatePartnerDamage(raidSession, acc, amsg);
        }

        if (vsFinal) {
            startBossIsDead1();
        }
    }

    /**
     * First victory step: marks our data final and asks the raid quest to record the victory. Only
     * if it accepts does this set the room state and then run or defer the second step.
     */
    private synchronized void startBossIsDead1() {
        log.debug("startBossIsDead1");
        SwPlayerBattleData mPBD;
        final boolean victory;
        synchronized (battleDataByUser) {
            SwPlayerBattleData pbd = battleDataByUser.get(localUser);
            if (pbd.isFinal != true) {
                pbd.isFinal = true;
                log.debug("startBossIsDead1 set myBattleData.isFinal");
            }
            mPBD = pbd.copy();
        }

        victory = this.serverRaid.setVictory(mPBD);
        if (victory) {
            setRaidState(SwServerRaid.State.VICTORY);
            // Damage equal to the boss's max hp means we dealt all of it alone.
            if (mPBD.totalDamage == this.serverRaid.getBoss().getMaxHp()) {
                // no lifecycle tracking is done for easy soloes
                if (this.serverRaid.getDifficulty() != Difficulty.EASY) {
                    this.serverRaid.trackEventLifecycle("VictorySolo", mPBD.nEnergy);
                }
            }

            // Other states are mid-join or mid-reconnect, where startSyncedBattle runs the second
            // step later.
            if (state == RaidBattleState.IDLE
                || state == RaidBattleState.BATTLE_SYNCED) {
                startBossIsDead2();
            }
            else {
                // finished once the battle is synced
                deadBossWaiting = true;
            }
        }
    }

    /**
     * Second victory step: broadcasts our final data and zero hp, then enters VICTORY_FINAL when a
     * 5 s timer fires. With no room, it enters VICTORY_FINAL at once.
     */
    private synchronized void startBossIsDead2() {
        log.check(state == RaidBattleState.IDLE
            || state == RaidBattleState.BATTLE_SYNCED,
            "startBossIsDead2 must be IDLE or BATTLE_SYNCED");
        RaidQuest dma = this.serverRaid;
        log.check(dma.getRaidState() == SwServerRaid.State.VICTORY,
            "startBossIsDead2 raid is not VICTORY");
        if (bossDeadStarted) {
            log.error("startBossIsDead2 called twice");
            return;
        }
        SwPlayerBattleData pbd = getMyBattleData();
        log.assertTrue(pbd.isFinal, "startBossIsDead2 mBD not final ", pbd);

        log.debug("startBossIsDead2 ", state, " dBWFBS ", deadBossWaiting);

        if (room != null) {
            room.sendNpcStatus(pbd, null, null, false);
            postOpponentHp(0);
            timer.sendDelayed(TimerEvent.VICTORY_TIMER_DONE.ordinal(), 0, null, 5000);
        }
        else {
            handleTimerVictory();
        }
    }

    /**
     * Applies our own attack to our entry unless we are already final, taking roomHp as the new
     * boss hp. It then shares the result: a hit goes out as an attack message, a killing non-hit
     * goes out as a status message, and the boss hp may be posted.
     */
    public void registerAttackFromMe(AttackAction attack, int roomHp) {
        if (state == RaidBattleState.VICTORY_FINAL) {
            log.debug("registerAttackFromMe with VICTORY_FINAL");
            log.assertTrue(attack.killed,
                "registerAttackFromMe with vsFinal but not kill ", attack);
        }

        boolean vsFinal = false;
        final SwPlayerBattleData mPBD;
        synchronized (battleDataByUser) {
            SwPlayerBattleData pbd = battleDataByUser.get(localUser);

            // Once we are final our stats are frozen, and a later attack only logs if it dealt
            // damage.
            if (!pbd.isFinal) {
                pbd.attackerWeaponLevel = attack.attackerWeaponLevel;
                pbd.attackerWeaponLevelNoBoost = attack.attackerWeaponLevelNoBoost;
                pbd.attackerRps = attack.attackerRps.toBitmask();

                pbd.totalDamage += attack.damage;

                if (attack.hit) {
                    ++pbd.nHits;
                }

                // roomHp is taken as given, so it replaces our value rather than only lowering it.
                pbd.opponentHp = roomHp;

                if (attack.killed) {
                    // vsFinal records that this very attack was the kill.
                    pbd.isFinal = vsFinal = true;
                }
            }
            else {
                if (attack.damage != 0) {
                    log.warn("isFinal with non-zero solo damage ", pbd, "; ", attack);
                }
            }

            mPBD = pbd.copy();
        }

        final RaidQuest sr = this.serverRaid;

        // Challenge raids update our contribution after every attack.
        if (sr.isChallengeRaid()) {
            sr.updateChallengeContribution(mPBD);
        }

        if (room != null) {
            if (state == RaidBattleState.BATTLE_SYNCED) {
                if (attack.hit) { // send attack data with the attack
                    room.sendAttack(attack, mPBD);
                }
                else if (vsFinal) {
                    room.sendNpcStatus(mPBD, null, null, attack.blocked);
                }

                postUpdateIfDue(mPBD);
            }
            else {
                log.debug("registerAttackFromMe not sent in state ", state);
            }
        }

        listener.raidPlayerUpdate(raidSession, localUser, mPBD, false, null, attack.blocked);

        log.debug("registerAttackFromMe I did ", attack.damage, " damage, stats: ", mPBD);

        // The victory starts after the broadcast above, so the attack is sent before the final
        // status.
        if (attack.killed) {
            startBossIsDead1();
        }
    }

    // posts the boss hp at most every 500 ms, and less often the more players share the room
    private void postUpdateIfDue(final SwPlayerBattleData mPBD) {
        boolean doPost = false;
        final long now = SystemClock.elapsedRealtime();
        if ((now - lastPostTime) >= 500) {
            final int roomHp = room.getBossHp();
            // Fraction of max hp by which we are below the room's value. For example, room 10000,
            // ours 9000 and max 20000 give 0.05.
            final float fHpOfMax = (float) (roomHp - mPBD.opponentHp) / this.serverRaid.getBoss().getMaxHp();
            // Drops under 5% of max hp never post.
            if (!(fHpOfMax < 0.05f)) {
                int nPlayers = room.getCount();
                if (nPlayers < 1) {
                    log.warn("postUpdate wtf nP ", nPlayers);
                    nPlayers = 1;
                }
                // The chance grows with the drop and shrinks with room size: 0.05 with 2 players
                // gives 0.5, while 0.10 with 1 player gives 2, which always posts.
                final float probability = fHpOfMax / 0.05f / nPlayers;
                doPost = Math.random() < probability;
            }

            if (doPost) {
                // The time is stamped only on an actual post, so a failed roll can try again on
                // the very next update.
                lastPostTime = SystemClock.elapsedRealtime();
                postOpponentHp(mPBD.opponentHp);
            }
        }
    }

    /**
     * room must be non-null; every caller checks it first.
     */
    private void postOpponentHp(int hp) {
        room.lowerBossHp(hp);
    }

    /**
     * With no room there is no one to tell, so the call is skipped.
     */
    private void setRaidState(SwServerRaid.State state) {
        if (room != null) {
            room.setRaidState(state);
        }
    }

    /**
     * Counts a block and takes roomHp unless we are final. It sends our status with the
     * perfect-block flag only while we are not final, but may still post the boss hp after that.
     */
    public void registerBlockByMe(AttackAction attack, int roomHp) {
        if (state == RaidBattleState.VICTORY_FINAL) {
            log.debug("registerBlockByMe with VICTORY_FINAL");
        }
        SwPlayerBattleData pbd;
        synchronized (battleDataByUser) {
            SwPlayerBattleData bd = battleDataByUser.get(localUser);
            if (!bd.isFinal) {
                ++bd.nBlocks;
                bd.opponentHp = roomHp;
            }
            pbd = bd.copy();
        }
        if (room != null) {
            if (!pbd.isFinal) {
                // already-final players go quiet
                room.sendNpcStatus(pbd, null, null, attack.perfectBlock);
            }

            postUpdateIfDue(pbd);
        }

        listener.raidPlayerUpdate(raidSession, localUser, pbd, false, null, false);
    }

    /**
     * Shares our data and an item with the room while the battle is synced or still waiting for
     * battle info after a join or reconnect.
     */
    public void publishStatus(GameItem scrap) {
        if (room != null
                && (state == RaidBattleState.BATTLE_SYNCED
                || state == RaidBattleState.WAITING_BATTLE_INFO
                || state == RaidBattleState.RECONNECT_WAITING_BATTLE_INFO)) {
            SwPlayerBattleData pbd = getMyBattleData();
            room.sendNpcStatus(pbd, null, scrap, false);
        }
    }

    /**
     * Clears the per-battle flags and resets both handlers, then returns to IDLE. The room, timer
     * sender, battle data and accumulator are kept as they are.
     */
    public synchronized void resetToIdle() {
        log.debug("resetToIdle");
        log.assertNull(pendingNotify, "resetToIdle soFVS not null?");
        pendingNotify = null;
        bossDeadStarted = false;
        deadBossWaiting = false;
        statsTrusted = true;
        timerHandler.reset();
        roomListener.reset();
        setState(RaidBattleState.IDLE);
    }

    // synchronized internally
    private final AttackAccumulator accumulateAttack(int amount, boolean vsFinal) {
        synchronized (attackAccumulator) {
            attackAccumulator.tickDelta += amount;
            ++attackAccumulator.nHits;
            if (vsFinal) attackAccumulator.battleOver = true;
            return attackAccumulator.copy();
        }
    }

    /**
     * Only flags the end of the battle; the totals are left for the next take.
     */
    private void markFinalAttack() {
        synchronized (attackAccumulator) {
            attackAccumulator.battleOver = true;
        }
    }

    /**
     * Restarts the accumulator from a newly learned hp. At zero it also marks the battle over and,
     * for challenge raids, records the victory with our data.
     */
    private void applyLowestHp(final int lowest) {
        final boolean vsFinal = lowest == 0;
        synchronized (attackAccumulator) {
            attackAccumulator.tickDelta = 0;
            attackAccumulator.nHits = 0;
            attackAccumulator.battleOver = vsFinal;
        }

        if (vsFinal && this.serverRaid.isChallengeRaid()) {
            final SwPlayerBattleData mPBD;
            synchronized (battleDataByUser) {
                mPBD = battleDataByUser.get(localUser).copy();
            }
            this.serverRaid.setVictory(mPBD);
        }
    }

    /**
     * Returns the totals since the last take and zeroes them under the same lock, so each ally hit
     * is counted once. For example, hits of 40 and 60 return tickDelta 100 and nHits 2, and leave
     * 0 and 0.
     */
    public AttackAccumulator takeAccumulated() {
        synchronized (attackAccumulator) {
            AttackAccumulator aa = attackAccumulator.copy();
            attackAccumulator.tickDelta = 0;
            attackAccumulator.nHits = 0;
            attackAccumulator.battleOver = false;
            return aa;
        }
    }

    /**
     * Same snapshot as takeAccumulated, but without resetting the totals.
     */
    public AttackAccumulator peekAccumulated() {
        synchronized (attackAccumulator) {
            return attackAccumulator.copy();
        }
    }

    /**
     * False after a sync found the boss already dead when our snapshot showed it alive.
     */
    public boolean isStatsTrusted() {
        return statsTrusted;
    }
}
