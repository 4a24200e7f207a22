/*
 * Keeps one leaderboard per game week, loaded from and saved to a per-week file. Each board merges
 * scores received from the server with the local user's own scores and exposes three sorted
 * rankings: all-time max XP, weekly XP and weekly victories. Boards are cached per week behind the
 * class monitor in get and save; score lists and rankings are guarded by a per-instance lock.
 * Server updates are applied incrementally against a snapshot id and version number, and any
 * mismatch drops the server scores until a clean update arrives. Every change rebuilds all three
 * rankings and writes the whole board back to storage.
 */
package unnamed;

import android.os.SystemClock;

import com.garvinex.common.json.SwLeaderboardUpdate;
import com.garvinex.common.json.SwScores;
import com.garvinex.swords.SwApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboard  {
    private static final Logger log = new Logger(Leaderboard.class);

    /**
     * Filled only by get and never cleared, so each week's board is loaded once and then shared
     * for the life of the process.
     */
    private static final HashMap<Integer,Leaderboard> leaderboardCache = new HashMap<>();
    /**
     * buildRanking stops at the first score that the comparator orders after this record, so
     * scores below 1 in the sorted field are left out of that ranking.
     */
    private static final SwScores cutoffScores = SwScores.create(null, null, true); // 0 score is not ranked

    static {
        cutoffScores.allTimeMaxXp = 1;
        cutoffScores.weeklyXpEarned = 1;
        cutoffScores.weeklyNVictories = 1;
    }

    /**
     * Gson Type for ArrayList<SwScores>, which the deserializer needs to rebuild the two generic
     * score lists.
     */
    static final Type scoresListType = new ScoresListType().getType();

    private static StoredFile storageFor(int gameWeek) {
        // Weeks outside 0..3000 are flagged.
        log.assertFalse((gameWeek<0) || (gameWeek>3000), "Bad gameWeek " +gameWeek);
        return StoredFile.open("leaderboard", "Week" +gameWeek, true);
    }

    /**
     * Returns the cached board, or else the board read from the week's file, or else a new empty
     * board. A parse error or a week mismatch is caught and logged, and the caller gets an empty
     * board instead. The empty board is cached but not written to the file until an update saves
     * it.
     */
    public static synchronized Leaderboard get(int gameWeek) {
        log.assertFalse(SwApplication.isOnMainThread(), "getLeaderboard on UI");
        Leaderboard ranking = leaderboardCache.get(gameWeek);
        if (ranking == null) {
            Leaderboard deserialized = null;
            StoredFile file = storageFor(gameWeek);
            String json = file.readString();
            if (json != null) {
                try
                {
                    deserialized = GameJson.getGson().fromJson(json, Leaderboard.class);
                    log.d("getLeaderboard deserialized ", file, " ", deserialized.localScores.size(), " local, ", deserialized.serverScores.size(), " server");
                    if (deserialized.gameWeek != gameWeek)
                        throw new IllegalStateException("getLeaderboard deserialized " +file+ " gameWeek "+deserialized.gameWeek+ " != " +gameWeek);
                    // a board whose merge fails is still kept
                    ranking = deserialized;
                    deserialized.mergeScores();
                }
                catch (Exception e)
                {
                    log.warn("deserialize ", file, " failed ", e);
                }
            }
            if (ranking == null) {
                log.d("getLeaderboard new board for week ", gameWeek);
                ranking = new Leaderboard();
                ranking.gameWeek = gameWeek;
            }
            // Caching happens even for a freshly created board, so later calls for the same week
            // return this same object.
            leaderboardCache.put(gameWeek, ranking);
        }
        return ranking;
    }

    /**
     * Serializes the whole board through the shared Gson instance, which uses
     * LeaderboardSerializer, and overwrites the week's file. Because this method is static
     * synchronized, it also excludes concurrent calls to get.
     */
    private static synchronized void save(Leaderboard toSave) {
        log.assertFalse(SwApplication.isOnMainThread(), "saveLeaderboard on UI");
        String json = GameJson.getGson().toJson(toSave);
        StoredFile file = storageFor(toSave.gameWeek);
        file.writeString(json);
        log.d("saveLeaderboard ", file);
    }

    // serialized data is private, not seen by UI.

    long tSnapshot;
    /**
     * tExpire, nRanked and the snapshot fields are copied from the server update each time an
     * update is applied.
     */
    long tExpire;
    int gameWeek;
    int nRanked;

    /**
     * A value of -1 means no server snapshot is held. A reset sets it back to -1, and only a clean
     * update (snapshotPrior -1) restores a real value after that.
     */
    long snapshot = -1;
    int version;

    // local scores override serverScores in the rankings. They also count as RankedScores for the local user.
    ArrayList<SwScores> serverScores = new ArrayList<>();
    ArrayList<SwScores> localScores = new ArrayList<>();

    // These are sorted copies of scores, for the UI to use directly.
    public transient ArrayList<RankedScore> allTimeRanking = new ArrayList<>();
    public transient ArrayList<RankedScore> weeklyXpRanking = new ArrayList<>();
    public transient ArrayList<RankedScore> weeklyVictoriesRanking = new ArrayList<>();

    /**
     * Set to true on debuggable builds. Hidden scores are then listed, but they still do not
     * advance the rank counter.
     */
    private transient boolean includeHidden = false;

    public Leaderboard() {
        includeHidden = SwApplication.isDebuggable();
    }

    /**
     * Guards the score lists and rankings within instance methods. It is a separate monitor from
     * the class lock taken by get and save.
     */
    private final transient Object lock = new Object();

    public long getSnapshot() {
        return snapshot;
    }
    public int getVersion() {
        return version;
    }
    public long getSnapshotTime() {
        return tSnapshot;
    }
    public int getGameWeek() {
        return gameWeek;
    }
    public long getExpireTime() {
        return tExpire;
    }

    public int getNRanked() {
        return nRanked;
    }

    /**
     * Linear scan that returns the first index whose accountId matches, or -1. userAccountId must
     * not be null, because equals is called on it.
     */
    private int indexOfAccount(String userAccountId, List<SwScores> scoresList) {
        for(int ix=0,n=scoresList.size(); ix<n; ix++) {
            SwScores scores = scoresList.get(ix);
            if (userAccountId.equals(scores.accountId))
                return ix;
        }
        return -1;
    }

    /**
     * A repeated account keeps its first position in iteration order but takes the last value put
     * for it.
     */
    private LinkedHashMap<String,SwScores> toAccountMap(Collection<SwScores> scoresList) {
        LinkedHashMap<String,SwScores> scoresMap = new LinkedHashMap<>(scoresList.size());
        for (SwScores aScores : scoresList)
            scoresMap.put(aScores.accountId, aScores);
        return scoresMap;
    }

    /**
     * Later entries replace earlier ones with the same accountId. This is how local scores
     * override server scores in rebuildRankings.
     */
    private void addAllScores(Collection<SwScores> srcList, Map<String,SwScores> destMap) {
        for (SwScores aScores : srcList)
            destMap.put(aScores.accountId, aScores);
    }

    // Update user locally, without transmitting to server.
    public void updateLocalScore(SwScores userScores) {
        log.assertFalse(SwApplication.isOnMainThread(), "updateLocalScore on UI");
        synchronized(lock) {
            long t0 = SystemClock.uptimeMillis();
            int ix = indexOfAccount(userScores.accountId, localScores);
            if (ix != -1)
                localScores.set(ix, userScores);
            else
                localScores.add(userScores);
            mergeScores(); // rebuild sorts
            save(this);
            long t1 = SystemClock.uptimeMillis();
            log.d("updateUser done in ", t1 -t0, " ms");
        }
    }

    public SwScores getLocalScore(String userAccountId) {
        if (userAccountId == null)
            return null;
        synchronized(lock) {
            int ix = indexOfAccount(userAccountId, localScores);
            return ix != -1 ? localScores.get(ix) : null;
        }
    }

    /**
     * Decision example, with local snapshot 5 and version 3. An update with prior -1 is a clean
     * load. A prior other than 5 resets. Prior 5 at version 4 applies the update. Version 3 must
     * carry no changes. Version 2 is ignored. Version 1 or lower resets. A reset clears the server
     * scores and saves snapshot -1, so only a later clean update can restore them.
     */
    public void applyUpdate(SwLeaderboardUpdate serverUpdate) {
        log.assertFalse(SwApplication.isOnMainThread(), "update on UI");
        log.checkState(gameWeek == serverUpdate.gameWeek, "update week differs ", this, " vs ", serverUpdate);

        synchronized (lock) {
            long t0 = SystemClock.uptimeMillis();

            boolean cleanMap = false;
            boolean resetClient = false;
            if (serverUpdate.snapshotPrior == -1) {
                log.d("update clean to ", serverUpdate.snapshot);
                cleanMap = true;
            } else if (serverUpdate.snapshotPrior != snapshot) {
                log.warn("update incremental wrong snapshot, prior ", serverUpdate.snapshotPrior, " local ", snapshot, " to ", serverUpdate.snapshot);
                resetClient = true; // server snapshot does not match
            } else if (serverUpdate.version > version) {
                log.d("update ", snapshot, " from ", version, " to ", serverUpdate.version);
            } else if (serverUpdate.version == version) {
                log.d("update version unchanged ", snapshot, " ", version);
                log.checkState(serverUpdate.changedScores.isEmpty(), "update dup version changed? " , snapshot, " ", version, " nChanges ", serverUpdate.changedScores.size());
            } else if (serverUpdate.version == version -1) {
                // Ignore the obsolete reversion.
                log.fault("update version reverts 1, ", snapshot, " from ", version, " to ", serverUpdate.version, ", ignoring");
                return;
            } else {
                log.warn("update version too old ", snapshot, " from ", version, " to ", serverUpdate.version);
                resetClient = true;
            }

            if (resetClient) {
                serverScores.clear();
                mergeScores(); // rebuild sorts without server scores
                snapshot = -1;
                version = -1;
                save(this);
            } else
            {
                if (cleanMap)
                    serverScores.clear();

                // Only metadata is compared here. The board is saved when this flag is set or when
                // any scores changed.
                boolean changed = tSnapshot != serverUpdate.tSnapshot || tExpire != serverUpdate.tExpire ||
                                    snapshot != serverUpdate.snapshot || version != serverUpdate.version || nRanked != serverUpdate.nRanked;
                tSnapshot = serverUpdate.tSnapshot;
                tExpire = serverUpdate.tExpire;
                snapshot = serverUpdate.snapshot;
                version = serverUpdate.version;
                nRanked = serverUpdate.nRanked;

                if (!serverUpdate.changedScores.isEmpty()) {
                    // Changed scores replace existing entries by accountId and new accounts are
                    // appended. serverScores is copied from the map before rebuildRankings adds
                    // the local scores to it, so the stored server list never contains local
                    // overrides.
                    LinkedHashMap<String,SwScores> scoresMap = toAccountMap(serverScores);
                    addAllScores(serverUpdate.changedScores, scoresMap);
                    serverScores = new ArrayList<>(scoresMap.values());
                    rebuildRankings(scoresMap);
                }
                else
                {
                    // The empty case is a version comparison that can fall through.
                    log.assertFalse(allTimeRanking.isEmpty(), "changedScores and allTimeMap are both empty");
                    // A clean update that carries no scores must still drop the old server entries
                    // from the rankings.
                    if (cleanMap)
                        mergeScores(); // rebuild sorts without server scores
                }

                if (changed || !serverUpdate.changedScores.isEmpty())
                    save(this);
                long t1 = SystemClock.uptimeMillis();
                log.d("update done in ", t1-t0, " ms");
            }
        }
    }

    /**
     * Rebuilds every ranking from the server list plus the local overrides. Caller must hold lock,
     * except in get, where the board is not yet shared.
     */
    private void mergeScores() { // caller must sync
        LinkedHashMap<String,SwScores> scoresMap = new LinkedHashMap<>(serverScores.size());
        addAllScores(serverScores, scoresMap);
        rebuildRankings(scoresMap);
    }

    // Update caller's scoresMap and finish with scores
    private void rebuildRankings(LinkedHashMap<String,SwScores> scoresMap) { // caller must sync
        // Apply all local scores and build the localUser map for rankings.
        addAllScores(localScores, scoresMap);
        HashSet<String> localUser = new HashSet<>(localScores.size());
        // The loop variable shadows the localScores field; inside the loop it names one element of
        // the list.
        for (SwScores localScores : localScores) {
            localUser.add(localScores.accountId);
        }

        // The same list is sorted in place three times, and all three rankings wrap the same
        // SwScores objects.
        ArrayList<SwScores> unsortedScores = new ArrayList<>(scoresMap.values());
        long t0 = SystemClock.uptimeMillis();
        allTimeRanking = buildRanking(unsortedScores, SwScores.SORT_ALL_TIME_MAX_XP_DESC, localUser);
        weeklyXpRanking = buildRanking(unsortedScores, SwScores.SORT_WEEKLY_XP_EARNED_DESC, localUser);
        weeklyVictoriesRanking = buildRanking(unsortedScores, SwScores.SORT_WEEKLY_N_VICTORIES_DESC, localUser);
        long t1 = SystemClock.uptimeMillis();
        log.d("3 sorts in ", t1 -t0, " ms");
    }

    /**
     * Rank starts at 1 and rises by one for each non-hidden score, including tied ones; a tie only
     * sets the flag. For example, with nRanked 2 and visible scores 50, 50, 30, the result is R1
     * and R2 (tied), and the loop then stops because rank 3 exceeds 2. A hidden score listed in
     * debug builds shares its rank number with the next visible score.
     */
    private ArrayList<RankedScore> buildRanking(ArrayList<SwScores> unsortedScores, Comparator<SwScores> sort, HashSet<String> localUser) {
        Collections.sort(unsortedScores, sort);

        ArrayList<RankedScore> leaders = new ArrayList<>(nRanked);
        int rank = 1;
        RankedScore prev = null;
        for(SwScores aScores : unsortedScores) {
            if (sort.compare(cutoffScores, aScores) < 0)
                break; // good to here, but no more is rankable
            if (!aScores.hidden || includeHidden) {
                // Ties are checked only against the last entry added to the list, so a hidden
                // score that was skipped never forms a tie.
                boolean tied = prev != null && sort.compare(prev.scores, aScores) == 0;
                boolean local = localUser.contains(aScores.accountId);
                prev = new RankedScore(rank, tied, local, aScores);
                leaders.add(prev);
            }
            if (!aScores.hidden)
                rank++;
            if (rank > nRanked)
                break;
        }
        return leaders;
    }

    @Override
    public String toString() {
        String s = "tSnapshot W" +gameWeek+ " nRanked " +nRanked+ " snapshot " +snapshot+ " V" +version;
        if (serverScores != null)
            s += " nServer " +serverScores.size();
        if (localScores != null)
            s += " nLocal " +localScores.size();
        return s;
    }
}
