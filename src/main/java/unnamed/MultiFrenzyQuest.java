/*
 * Runs a multiplayer frenzy challenge whose state lives in a server-supplied SwServerMPChallenge.
 * Battles are added one at a time: onLoadComplete seeds the first, and each kill goes through
 * onNpcKill, which posts the player's raised contribution via NpcDeadFuture; the server callback
 * then adds the next battle, a boss when at most one enemy remains. Separately, setUpdateListener
 * enables polling and startPolling launches a PollingTask thread that merges other players'
 * contributions until pausePolling or stopPollingForever clears pollingThread. Many quest hooks
 * log, do nothing or throw, since setup comes from the challenge.
 */
package unnamed;

import com.garvinex.common.json.SwMPRoomUpdate;
import com.garvinex.common.json.SwServerMPChallenge;
import com.garvinex.swords.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

/**
 * Implementation of multi-player Frenzy mode.
 * The room's progress is kept on the server via SwMPRoomUpdate, and clients poll the server for updates.
 * Each NPC kill is sent to the server as a contribution to the room.
 */
public class MultiFrenzyQuest extends ChallengeQuest {
    static final Logger log = new Logger(MultiFrenzyQuest.class);

    /**
     * Receives status and screen-name callbacks; stopPollingForever clears it, so each use checks
     * for null.
     */
    private PollListener updateListener;

    /**
     * Set to true once no more polling should be done
     */
    boolean pollingStopped = true;
    /**
     * Current polling thread; polling ends once it no longer matches the running thread
     */
    Thread pollingThread;
    /**
     * track current status for updates to UI
     */
    private PollStatus pollStatus = PollStatus.OK;
    /**
     * Initially set from server, but may mutate as the room progresses and players update contributions
     */
    final SwServerMPChallenge challenge;

    /**
     * Each call reports a kill to the server through onNpcKill, and the returned future serves as
     * the level state.
     */
    @Override
    public LevelState createLevelState(Battle battle) {
        return onNpcKill(battle);
    }

    public static MultiFrenzyQuest create(SwServerMPChallenge challenge) {
        return new MultiFrenzyQuest(challenge);
    }

    /**
     * Assigned in the static block at the end of the class from getBeats of the flame, wind and
     * river aspects.
     */
    private static final ElementSet battleElements;

    /**
     * Picks unit type and variant at random, sets the level directly and fixes HP at 50 for big
     * opponents or 20 otherwise. Simple-health opponents split evenly between skeleton and orc;
     * others are skeleton 32%, orc 32%, gargoyle 30% and elemental 6%.
     */
    private static Opponent createOpponent(int level, boolean hidden, boolean simpleHealth, boolean bigHp) {
        UnitType unitType;
        // Math.random() stays below 1, so times 6 truncates to 0 through 5 and the variant lands
        // in 1 through 6.
        int unitVariant = ((int) (Math.random() * 6)) + 1;
        if (simpleHealth) {
            unitType = (Math.random() < 0.5 ? UnitType.Skeleton : UnitType.Orc);
        }
        else {
            double r = Math.random();
            if (r < 0.32) {
                unitType = UnitType.Skeleton;
            }
            else if (r < 0.64) {
                unitType = UnitType.Orc;
            }
            else if (r < 0.94) {
                unitType = UnitType.Gargoyle;
            }
            else {
                unitType = UnitType.Elemental;
                // On top of the uniform roll, 40% of elementals are forced to variant 6, giving it
                // 0.4 + 0.6 / 6 = 0.5 chance for elementals.
                if (Math.random() < 0.4) {
                    unitVariant = 6;
                }
            }
        }
        Opponent opp = new Opponent(unitType, unitVariant, false, hidden, simpleHealth, bigHp, null, -1);
        opp.level = level;
        int hp = bigHp ? 50 : 20;
        // The same fixed value fills both arguments, for example 20 and 20 for a normal opponent.
        opp.setNonLeveledMaxHp(hp, hp);
        return opp;
    }

    /**
     * The quest id comes from the challenge's UUID and is marked not to persist, in line with
     * canPersist returning false.
     */
    protected MultiFrenzyQuest(SwServerMPChallenge challenge) {
        super(QuestSpawnMode.MULTI_FRENZY);
        this.challenge = challenge;
        log.assertTrue(challenge.getType() == SwServerMPChallenge.Type.FRENZY, "expected type frenzy");
        id = Uid.fromString(challenge.getQuestUUID());
        id.markNoPersist();
        setChallengeType(WallTheme.fromCode(challenge.getRoomTheme()));
    }

    /**
     * This is the initial number of enemies given by the server
     * @return number of battles to complete to complete the quest
     */
    public int getTotalBattles() {
        return challenge.getOriginalNumberOfEnemies();
    }

    /**
     * A completed challenge reports 0 whatever remaining-enemy count it holds.
     */
    public int getBattlesRemaining() {
        return challenge.isComplete() ? 0 : challenge.getRemainingEnemies();
    }

    /**
     * Clears old battles and adds the first frenzy battle.
     */
    @Override
    public void onLoadComplete() {
        log.debug("initQuestStart clearing ", battles.size(), " old battles");
        battles.clear();
        // The first battle is already the boss when one or no enemies remain.
        addFrenzyBattle(getBattlesRemaining() <= 1);
    }

    public NpcDeadFuture onNpcKill(Battle battle) {
        Analytics.trackEvent("Event", "FrenzyKill", null, 1);
        // The increment works on the object getRoomUpdate returns; the challenge itself is updated
        // only when the server callback applies it. For example, with 1 enemy remaining, the
        // contribution rises by one and roomIsComplete becomes true.
        SwMPRoomUpdate update = getRoomUpdate();
        update.contribution++;
        update.roomIsComplete = getBattlesRemaining() <= 1;
        // Constructing the future starts the asynchronous put to the server.
        return new NpcDeadFuture(this, battle, update);
    }

    /**
     * @return copy of the current player's {@link SwMPRoomUpdate}
     */
    final SwMPRoomUpdate getRoomUpdate() {
        // Called both from onNpcKill and from the polling thread, which reads only the questId
        // from the result.
        return challenge.findContribution(MessageFilter.getCurrentAccountId()).copy();
    }

    /**
     * Builds one RUSH battle and appends it. Simple health has a 10% chance, and the rune comes
     * 75% of the time from the three battle elements, otherwise from all elements. Only a boss
     * battle gets the server's last-battle drop, retitled for a grand boss.
     */
    public void addFrenzyBattle(boolean isBoss) {
        log.debug("addFrenzyBattle lastBattle ", isBoss);
        Random random = new Random();
        boolean isSimple = Math.random() < 0.1;
        Opponent opp = createOpponent(challenge.getLevel(), false, isSimple, false);

        boolean isSingle = random.nextFloat() < 0.75F;
        opp.rune = (isSingle ? battleElements : ElementSet.allElements()).pickRandomSet(random);

        // Numbering from size plus one keeps battle numbers 1-based and consecutive after
        // onLoadComplete clears the list.
        ExplicitLastBattle battle = new ExplicitLastBattle(this, battles.size() + 1, opp, BattleMode.RUSH, isBoss);

        battle.setRoomType(ConfigProvider.findByCode(challenge.getRoomType()));

        ArrayList<Drop> theDrops = new ArrayList<>();
        if (isBoss) {
            Drop drop = Drop.fromServer(challenge.getAllLastBattleDrop());
            if (challenge.isGrandBoss()) {
                drop.setDropId(StringUtil.getString(R.string.award_challenge_boss_victory));
            }
            theDrops.add(drop);
        }

        // Non-boss battles reach this point with no drops and get a single empty drop, so the list
        // set on the battle is never empty.
        if (theDrops.isEmpty()) {
            theDrops.add(Drop.emptyDrop());
        }
        battle.setCurrentDrops(theDrops);
        battle.roomIndex = 0;
        battle.setupSpecialWeapons(random);
        battles.add(battle);
    }

    /**
     * Also resets the status to OK and re-enables polling, which startPolling requires; call it
     * before startPolling, including after stopPollingForever.
     */
    public void setUpdateListener(PollListener updateListener) {
        log.debug("initUpdateListener");
        this.updateListener = updateListener;
        pollStatus = PollStatus.OK;
        pollingStopped = false;
    }

    /**
     * Does nothing while pollingStopped is true. Each call replaces pollingThread, so an earlier
     * task no longer matches it and leaves its loop after its current sleep.
     */
    public void startPolling() {
        if (!pollingStopped) {
            log.debug("startOrResumePolling");
            pollingThread = new Thread(new PollingTask(this));
            pollingThread.start();
        }
    }

    /**
     * Called from both the polling loop and the kill callback, so a failed kill post can also
     * change the status or stop polling.
     */
    void handleServerException(ServiceException exception) {
        switch (exception.cause) {
            case CLIENT_API_BUSY:
                // Another call is in progress; ignore and wait for a non-busy result.
                break;
            case CLIENT_NOT_CONNECTED:
            case CLIENT_TOO_MANY_RETRIES:
                setPollStatus(PollStatus.PROBLEM);
                break;
            // any other cause is treated as unrecoverable, so polling stops
            default:
                setPollStatus(PollStatus.UNRECOVERABLE);
                pollingStopped = true;
                break;
        }
    }

    /**
     * The listener hears a player's screen name only when setIndividualContribution returns a
     * positive value for that update.
     */
    final void applyRoomUpdates(Collection<SwMPRoomUpdate> updates) {
        for (SwMPRoomUpdate update : updates) {
            int delta = challenge.setIndividualContribution(update);
            if (delta > 0 && updateListener != null) {
                updateListener.onScreenNameUpdate(update.screenName);
            }
        }
    }

    /**
     * Notifies only on an actual change, so a poll that succeeds while the status is already OK
     * sends nothing.
     */
    void setPollStatus(PollStatus status) {
        if (pollStatus != status) {
            pollStatus = status;
            if (updateListener != null) {
                updateListener.onStatusChanged(status);
            }
        }
    }

    /**
     * Clearing pollingThread makes the running task exit after its current sleep, while
     * pollingStopped stays false so startPolling can resume.
     */
    public void pausePolling() {
        log.debug("pausePolling");
        pollingThread = null;
    }

    /**
     * Also drops the listener, so later status and screen-name changes go unreported until
     * setUpdateListener runs again.
     */
    public void stopPollingForever() {
        log.debug("stopPollingForever");
        pollingThread = null;
        pollingStopped = true;
        updateListener = null;
    }

    @Override
    public boolean isTimedQuest() {
        return true;
    }

    @Override
    public float getTimeScale() {
        return 3.0F;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getEndTime() {
        return challenge.getEndTime();
    }

    @Override
    public int getDuration() {
        return challenge.getDuration();
    }

    @Override
    protected void buildRooms(Random random) {
        log.error("TODO necessary for multifrenzy?");
    }

    @Override
    public void addBattle(int zeroBasedIndex, Opponent opp, BattleMode battleMode, ConfigProvider config) {
        throw new UnsupportedOperationException("TODO necessary for multifrenzy?");
    }

    @Override
    public Battle createBattle(int zeroBasedIndex, Opponent opp, BattleMode mode) {
        throw new UnsupportedOperationException("TODO necessary for multifrenzy?");
    }

    @Override
    public void setOpponentLevels(BattleView battleView) {
        log.debug("setOpponentLevels no-op, set from challenge info");
    }

    @Override
    public int getLeveledUserHp(BattleView battleView, float counterScaling) {
        // Scales the challenge's base HP by a multiplier derived from item count plus block; for
        // example, a multiplier of 1.5 on base 100 rounds to 150.
        int numItems = battleView.getItemCount() + battleView.getBlock();
        return Math.round(ScalingUtil.getLevelMultiplier(numItems) * challenge.getPlayerBaseHp());
    }

    @Override
    public boolean hasBattles() {
        log.error("isQuestLoaded called?");
        return true;
    }

    @Override
    public Battle getLastBattle() {
        throw new UnsupportedOperationException("TODO getLastBattle for multifrenzy?");
    }

    @Override
    public void resetBattleItems() {
        log.warn("initBattleItems no-op");
    }

    @Override
    public void buildBattles() {
        log.warn("initCombatAndOpponents no-op");
    }

    @Override
    public void prepareDrops() {
        log.debug("prepareDropsStart n/a for multi-frenzy");
    }

    @Override
    public boolean canPersist() {
        return false;
    }

    @Override
    public boolean isStaticQuest() {
        return true;
    }

    /**
     * @return the challenge's last battle drop
     */
    @Override
    public Drop getFinalDrop() {
        // Unlike the boss drop in addFrenzyBattle, no grand-boss retitling is applied here.
        return Drop.fromServer(challenge.getAllLastBattleDrop());
    }

    @Override
    public OpponentSet getOpponents() {
        throw new UnsupportedOperationException("getOpponentsStart TODO no default in SwDbChallenge");
    }

    @Override
    protected DbQuest loadRecord(Database db) {
        throw new UnsupportedOperationException("readQuestWithDefaults TODO no default in SwDbChallenge");
    }

    @Override
    public String getQuestKey() {
        // Keyed by level only; for example, level 7 gives mpfrenzy_L7, so all rooms at one level
        // share a key.
        return "mpfrenzy_L" + challenge.getLevel();
    }

    static {
        // Runs at class load, before addFrenzyBattle can read battleElements.
        battleElements = ElementSet.of(Aspect.FLAME.getBeats(), Aspect.WIND.getBeats(), Aspect.RIVER.getBeats());
    }
}
