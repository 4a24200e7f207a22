/*
 * Models one quest on a world map as an ordered, numbered list of battles, and keeps quests in a
 * static registry keyed by id. setMap fills that registry, and the static lookup, refresh and raid
 * helpers scan it under a lock on the map object. Setup runs in stages: setMap assigns the id,
 * loadBattles creates battles from a .quest asset or at random and assigns rooms, initBattleDrops2
 * and buildBattles fill drops, modes and opponents, and computeLeveling fits battle leveling by a
 * recursive weapon-choice simulation. Item, opponent and dependency sets are derived lazily from
 * linked quests and cached. Play results flow through the record methods into one database row per
 * quest and are read back into counters, which drive the difficulty adjustment and a timed silver
 * tax; computeDifficultyAdjustment has to run before any record call, because those calls read the
 * adjustment.
 */
package unnamed;

import android.os.Debug;
import android.os.SystemClock;
import android.widget.Toast;

import com.garvinex.common.json.SwBattleLeveling;
import com.garvinex.common.json.SwServerDrop;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A quest on a map: an ordered list of battles, with its drops, opponents and persisted progress.
 */
public class Quest extends BaseModel implements Comparable {
    static Logger log = new Logger(Quest.class);
    /**
     * About 1.1604 (1.25 to the power 2/3); used as the first-defeat scale on hard difficulty.
     */
    private static final double HP_SCALE_FAST = Math.pow(1.25, 2.0 / 3.0);
    /**
     * About 1.1180 (the square root of 1.25); used as the first-defeat scale otherwise.
     */
    private static final double HP_SCALE_SLOW = Math.pow(1.25, 0.50);

    /**
     * Filled by addToLocalDb2 and read by lookups and scans; every access synchronizes on this map
     * itself, so new code touching it must do the same.
     */
    private static HashMap<Uid, Quest> questsById = new HashMap<Uid, Quest>();

    public WorldMap map;
    /**
     * Position within the map; it feeds the id, key, global order, asset names, castle number and
     * sorting, so it has to be set before setMap.
     */
    public int order;
    /** Grid location, if placed on a grid. */
    public int x, y;

    /**
     * Marked unlocked on each victory and checked by canStartBattle; may be null.
     */
    private Story story;

    public static int getLifetimeQuestCount() {
        // Reads the lifetime count from preferences, passing 0 as the default.
        return PrefKey.LIFETIME_N_QUESTS.getInt(0);
    }

    /** Set once battles have been loaded, so they are not loaded twice. */
    private boolean battlesLoaded = false;

    /**
     * Kept sorted by battle number: addBattle and createBattle sort after each insert, and
     * getFirstBattle and getLastBattle rely on that order.
     */
    public ArrayList<Battle> battles = new ArrayList<Battle>();
    /**
     * Becomes the last battle's drop in initBattleDrops2 and feeds the ownable item sets.
     */
    private Drop primaryDrop;
    /**
     * Quests this one follows: isLocked needs them all complete, and getDirectPrior returns them,
     * so the difficulty, item and opponent derivations all walk backward through this set.
     */
    public QuestSet nextQuests = new QuestSet();
    /**
     * Quests whose primary drops this quest needs; it must be set before getRequiredItems or the
     * cumulative sets are used.
     */
    private QuestSet requiredQuests;

    /**
     * These lists and sets are lazily filled caches that are never cleared, so they reflect the
     * linked quests as they were on first use.
     */
    private List<GameItem> primaryItems;
    private List<Quest> dependentQuests;
    private List<GameItem> requiredItems;
    private List<Gem> requiredGear;
    private BaseWeapon requiredWeapon;
    private List<Consumable> requiredConsumables;
    private HashSet<GameItem> requiredItemSet;
    private HashSet<GameItem> ownableItems;
    private HashSet<GameItem> cumulativeItems;
    private HashSet<GameItem> cumulativeOwnable;
	
	/**
	 * opponentCache holds the inherited opponents, and userOpponents adds this quest's own battle
	 * opponents; both are built once and made unmodifiable.
	 */
	private OpponentSet opponentCache;
	private OpponentSet userOpponents;

    private boolean dropsInitialized = false;

    /** Guards computation of battle leveling. */
	private final Object battleLock = new Object();

    /**
     * The result multiplies a prior quest's victory difficulty when that quest was won without
     * weighted failures and without a victory battle number.
     */
    private static double getFirstDefeatScale() {
        return StringUtil.isHardDifficulty() ? HP_SCALE_FAST : HP_SCALE_SLOW;
    }

    /**
     * Returns 0.8 in both branches; each counted failure multiplies difficulty by it, so two
     * failures give 0.64.
     */
    private static double getRetryScale() {
        return StringUtil.isHardDifficulty() ? 0.8 : 0.8;
    }

    /**
     * The only way to build a plain quest from outside, since the constructor is protected; setMap
     * must follow to give it an id.
     */
    public static Quest create() {
        return new Quest();
    }

    /**
     * Return a cached Quest matching the passed questId, or null.
     */
    public static Quest findByQuestId(Uid questId) {
        // Returns null for ids that never passed through setMap or were removed.
        synchronized (questsById) {
            return questsById.get(questId);
        }
    }

    public static ArrayList<RaidQuest> getAllRaids() {
        ArrayList<RaidQuest> result = new ArrayList<RaidQuest>();
        // Collects the raid objects of the registered quests that report being raids, in the map's
        // iteration order.
        synchronized (questsById) {
            for (Quest quest : questsById.values()) {
                if (quest.isRaidQuest()) {
                    result.add(quest.getRaid());
                }
            }
        }
        return result;
    }

    /**
     * Only raid quests may be removed; any other quest just logs and returns. The quest leaves the
     * registry only after the row delete and setTransactionSuccessful calls return, and
     * endTransaction runs in finally either way.
     */
    protected void removeFromDb() {
        if (!isRaidQuest()) {
            log.warn("deleteFromDb not raid");
            return;
        }
        Database database = new Database();
        database.beginTransaction();
        try {
            database.getSaleTable().deleteQuest(getId());
            database.setTransactionSuccessful();
            synchronized (questsById) {
                questsById.remove(getId());
            }
            log.debug("deleteFromDb success");
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Reconciles each stored row with memory. A registered quest copies the counters, an
     * unregistered row with notes is rebuilt as a raid, and an unregistered row without notes is
     * deleted. Static quests must therefore be registered first, or their rows are deleted.
     */
    public static void refreshAllFromDb() {
        long tRefreshStart = SystemClock.uptimeMillis();
        Database database = new Database();
        ArrayList<DbQuest> dbQuests = database.getSaleTable().loadAll();
        for (DbQuest dbQuest : dbQuests) {
            Quest quest = Quest.findByQuestId(dbQuest.questId);
            if (quest != null) {
                quest.copyFromRecord(dbQuest);
            } else if (dbQuest.notes != null) {
                RaidQuest.restoreRaidQuest(dbQuest);
            } else {
                log.warn("refreshAll no match but no raid info? ", dbQuest.questId, " nA ", dbQuest.attempts);
                database.getSaleTable().deleteQuest(dbQuest.questId);
            }
        }
        long tRefreshEnd = SystemClock.uptimeMillis();
        log.debug("refreshAll() ", (tRefreshEnd - tRefreshStart), " sql  ms, " + dbQuests.size() + " quests read");
    }
	
	public static void startRefreshThread() {
		// Starts BackgroundRefresher on a new thread and returns without waiting for it.
		Thread t = new Thread(new BackgroundRefresher());
		t.start();
	}

    /** Replace the leading battles of every cached quest with a battle taken from the registry. */
    public static synchronized void replaceBattleDropsAll() {
        // The mask keeps the hash between 0 and 0x0fffffff. replaceFirstBattles stops at each
        // quest's battle count, so any value at least that count replaces every battle of that
        // quest.
        int nReplace = 0x0fffffff & Checksum.hashStringToInt(new Date().toString());
        // One shared Battle object is stored into each replaced slot of every quest.
        final Battle battle = (Battle)Registry.get(-9050569477048126015L);
        synchronized (questsById) {
            for (Quest quest : questsById.values()) {
                quest.replaceFirstBattles(battle, nReplace);
            }
        }
    }
	
    /** Map a scale of 0.5 and up linearly into [0, 1], clamped. */
    public static float clampTierScale(float tScale) {
        // Worked values: 0.5 gives 0.25 and 1.0 gives 0.9. The result reaches 0 at about 0.308 and
        // 1 at about 1.077, and is clamped outside that range.
        float mU = 0.25f + 0.65f * (float) ((tScale - 0.5) / 0.5);
        return (mU < 0.0f) ? 0.0f : ((mU > 1.0f) ? 1.0f : mU);
    }

    public static float getStarRating(float tDiff) {
        // Lower difficulty earns more stars, bounded between 1.5 and 3.5 with linear steps
        // between; for example 1.5 gives 2.0.
        if (tDiff < 0.5) {
            return 3.5f;
        } else if (tDiff < 1.0) {
            return 3.5f + -1.0f * (float)((tDiff - 0.5) / 0.5);     // 0.5 -> 3.5, 1.0 -> 2.5
        } else if (tDiff < 2.0) {
            return 2.5f + -1.0f * (float)((tDiff - 1.0) / 1.0);     // 1.0 -> 2.5, 2.0 -> 1.5
        } else {
            return 1.5f;
        }
    }

    /**
     * Protected so that quests come from create() or from subclasses.
     */
    protected Quest() {
    }

    public void setRequiredQuests(QuestSet requiredQuests) {
        // Expected once, with a non-null set; getRequiredItems, the cumulative item set and the
        // prerequisite walks read it.
        log.checkNotNull(requiredQuests, "setRequiredQuests got null?");
        log.checkNull(this.requiredQuests, "setRequiredQuests already set");
        this.requiredQuests = requiredQuests;
    }
	
	/**
	 * Empty here; a hook for subclasses.
	 */
	public void onLoadComplete() {}
	
	public QuestSet getRequiredQuests() {
		return requiredQuests;
	}

    public int getMaxCompletedBattle() {
        return maxCompletedBattle;
    }

    /**
     * In-memory counters mirroring the stored row, refreshed by copyFromRecord. attempts grows
     * only through recordAttempt, because a victory or defeat adds one and then takes it back.
     */
    private int attempts, victories, defeats, defeatsWithRequired;

    /** Return the quests whose required quests include this one. */
    public List<Quest> getDependentQuests() {
        // Computed once from the quests registered at that moment and then kept. Every registered
        // quest must already have its required quests set, since contains is called on each
        // quest's set.
        if (dependentQuests == null) {
            ArrayList<Quest> result = new ArrayList<Quest>();
            synchronized (questsById) {
                for (Quest quest : questsById.values()) {
                    if (quest.getRequiredQuests().contains(this)) {
                        result.add(quest);
                    }
                }
            }
            dependentQuests = Collections.unmodifiableList(result);
        }
        return dependentQuests;
    }

    /**
     * Return the drop of the last battle.
     */
    public Drop getFinalDrop() {
        return getLastBattle().getDrop();
    }

    /**
     * Return whether user still needs to play this quest to obtain its primary drop.
     */
    public boolean userNeedsPrimaryDrop() {
        // While the last battle is not yet in its initial drop range, the primary drop is still
        // owed, so the answer is true without checking items.
        if (!getLastBattle().isInitialDropRange()) {
            log.debug("userNeedsPrimaryDrop true, incomplete ", this);
            return true;
        }
        // A missing primary drop, or one that is not an item drop, is never needed.
        Drop primary = getPrimaryDrop();
        if (primary == null || !primary.isItemDrop()) {
            return false;
        }
        GameItem item = primary.item.getItem();
        // Consumables count as owned when hasAvailable() is true, and other items when hasUnused()
        // is true.
        if (item.isConsumable()) {
            if (item.hasAvailable()) {
                log.debug("userNeedsPrimaryDrop false, user has item ", this);
                return false;
            }
        } else {
            if (item.hasUnused()) {
                log.debug("userNeedsPrimaryDrop false, user has item ", this);
                return false;
            }
        }
        // The item is still missing: needed if any dependent quest still needs its own primary drop
        for (Quest requirement : getDependentQuests()) {
            if (requirement.userNeedsPrimaryDrop()) {
                log.debug("userNeedsPrimaryDrop true, user must play ", requirement);
                return true;
            }
        }
        log.debug("userNeedsPrimaryDrop false, all dependencies ok" , this);
        return false;
	}

    /**
     * Return the primary drop items of the required quests.
     */
    public List<GameItem> getRequiredItems() {
        // Fills requiredWeapon, requiredGear, requiredConsumables and primaryItems once, as side
        // effects. The result comes from a HashSet, so it is deduplicated and ordered by hash
        // iteration, not by requiredQuests order. Gems go into both requiredGear and primaryItems;
        // a second weapon only logs and replaces the first; other item types appear only in the
        // combined list.
        log.checkNotNull(requiredQuests, "buildRequiredItems called with null requiredQuests");
        if (requiredItems == null) {
            HashSet<GameItem> itemSet = new HashSet<GameItem>();
            requiredGear = new ArrayList<Gem>();
            requiredConsumables = new ArrayList<Consumable>();
            primaryItems = new ArrayList<GameItem>();
            for (Quest quest: requiredQuests.getQuests()) {
                Drop drop = quest.getPrimaryDrop();
                if (drop != null) {
                    // A drop that is not an item drop is only logged, and its item is still read
                    // and added.
                    if (!drop.isItemDrop()) {
                        log.info(this, " requires drop from ", quest, " which is ", drop);
                    }
                    GameItem item = drop.item.getItem();
                    itemSet.add(item);
                    if (item instanceof BaseWeapon) {
                        log.checkNull(requiredWeapon, ">1 requiredWeapon");
                        requiredWeapon = (BaseWeapon)item;
                    } else if (item instanceof Gem) {
                        requiredGear.add((Gem)item);
                        primaryItems.add(item);
                    } else if (item instanceof Consumable) {
                        Consumable consumable = (Consumable)item;
                        requiredConsumables.add(consumable);
                    }
                } else {
                    log.info(this, " requires drop from ", quest, " which has no primary drop");
                }
            }
            // Wrapped read-only before caching, so callers cannot change the shared lists.
            requiredGear = Collections.unmodifiableList(requiredGear);
            requiredConsumables = Collections.unmodifiableList(requiredConsumables);
            primaryItems = Collections.unmodifiableList(primaryItems);
            requiredItems = Collections.unmodifiableList(new ArrayList<GameItem>(itemSet));
        }
        return requiredItems;
	}

    public BaseWeapon getRequiredWeapon() {
        // Calls getRequiredItems only to fill the field; the result is null when no required quest
        // drops a weapon.
        getRequiredItems(); //init requiredWeapon if nec.
        return requiredWeapon;
    }

    public List<Gem> getRequiredGear() {
        getRequiredItems(); //init requiredGear if nec
        return requiredGear;
    }

    public List<Consumable> getRequiredConsumables() {
        getRequiredItems(); //init requiredConsumables if nec
        return requiredConsumables;
    }

    /**
     * Return the required items for which hasUnused() is false.
     */
    public ArrayList<GameItem> getAvailableItems() {
        // Keeps the required items for which hasUnused() is false, in getRequiredItems order.
        ArrayList<GameItem> result = new ArrayList<GameItem>();
        for (GameItem item: getRequiredItems()) {
            if (!item.hasUnused()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Return the first item of getAvailableItems(), or null if there is none.
     */
    public GameItem getFirstAvailableItem() {
        // The order is derived from a HashSet, so when several items qualify, which one comes
        // first does not follow quest order.
        ArrayList<GameItem> available = getAvailableItems();
        if (available.size() == 0) {
            return null;
        }
        return available.get(0);
    }

    /**
     * Returns true if getAvailableItems() is empty.
     */
    public boolean hasNoItemsLeft() {
        return getAvailableItems().size() == 0;
    }

    /**
     * Return whether a completed required quest still has a primary drop the user lacks.
     */
    public boolean hasCompletableDependency() {
        // True at the first required quest whose primary drop item is not held unused and which is
        // already complete.
        for (Quest prior : getRequiredQuests().getQuests()) {
            if (isPrimaryDropSatisfied(prior)) {
                continue;
            }
            if (prior.isComplete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * No primary drop counts as satisfied; otherwise the drop's item must report hasUnused().
     */
    private boolean isPrimaryDropSatisfied(Quest prior) {
        Drop drop = prior.getPrimaryDrop();
        return drop == null || drop.item.getItem().hasUnused();
    }

    /**
     * Return the quests which must be winnable for this one to be winnable, or this quest alone if none.
     */
    public HashSet<Quest> getPrerequisiteQuests() {
        // Walks back through required quests with unsatisfied drops, and through incomplete
        // nextQuests, collecting the quests where the walk ends; a quest with nothing to follow
        // returns itself. For example, if this quest needs a drop from A and A has no open links,
        // the result is {A}.
        HashSet<Quest> result = new HashSet<Quest>();
        for (Quest prior : getRequiredQuests().getQuests()) {
            if (isPrimaryDropSatisfied(prior)) {
                continue;
            }
            result.addAll(prior.getPrerequisiteQuests());
        }
        for (Quest after: nextQuests.getQuests()) {
            if (!after.isComplete()) {
                result.addAll(after.getPrerequisiteQuests());
            }
        }
        if (result.isEmpty()) {
            result.add(this);
        }
        return result;
    }

    /** Overwrite the first N battles with the passed battle. */
    private void replaceFirstBattles(Battle added, int nReplace) {
        // Bounded by both nReplace and the battle count, so a count above the list size replaces
        // all battles.
        for (int ind = 0; ind < nReplace && ind < battles.size(); ind++) {
            battles.set(ind, added);
        }
    }

    private void addDefaultItemIfEmpty(HashSet<GameItem> itemSet) {
        // Falls back to the first sword, so these sets are never empty.
        if (itemSet.isEmpty()) {
            itemSet.add(Sword.findById(ItemIds.SWORD_1));
        }
    }

    /**
     * Return the ownable items of the next quests, or the default item if there are none.
     */
	public HashSet<GameItem> getRequiredItemSet() {
		// Union of the ownable sets of the nextQuests. This recurses backward, because each
		// ownable set in turn reads its own quest's required item set.
		if (requiredItemSet == null) {
			HashSet<GameItem> itemSet = new HashSet<GameItem>();
			for (Quest quest : nextQuests.getQuests()) {
				itemSet.addAll(quest.getOwnableItemSet());
			}

            addDefaultItemIfEmpty(itemSet);
			requiredItemSet = itemSet;
		}
		return requiredItemSet;
	}

    public HashSet<GameItem> getCumulativeItemSet() {
        // Like getRequiredItemSet, but it also folds in the cumulative sets of requiredQuests,
        // which must be set before the first call.
        if (cumulativeItems == null) {
            HashSet<GameItem> itemSet = new HashSet<GameItem>();
            for (Quest next : nextQuests.getQuests()) {
                itemSet.addAll(next.getCumulativeOwnableSet());
            }
            for (Quest prior: requiredQuests.getQuests()) {
                itemSet.addAll(prior.getCumulativeOwnableSet());
            }
            addDefaultItemIfEmpty(itemSet);
            cumulativeItems = itemSet;
        }
        return cumulativeItems;
    }

	public HashSet<GameItem> getOwnableItemSet() {
		if (ownableItems == null) {
			// Non-consumable items inherited from predecessors, plus this quest's own primary item
			// when the drop type is ITEM.
			HashSet<GameItem> items = new HashSet<GameItem>();
			for (GameItem item : getRequiredItemSet()) {
                if (!item.isConsumable()) {
                    items.add(item);
                }
			}
			if (primaryDrop != null && primaryDrop.type == SwServerDrop.DropType.ITEM) {
                items.add(primaryDrop.item.getItem());
            }
			ownableItems = items;
		}
		return ownableItems;
	}

    public HashSet<GameItem> getCumulativeOwnableSet() {
        if (cumulativeOwnable == null) {
            // Same filter as getOwnableItemSet, but over the cumulative set, so it spans both
            // predecessor and required quests.
            HashSet<GameItem> items = new HashSet<GameItem>();
            for (GameItem item: getCumulativeItemSet()) {
                if (!item.isConsumable()) {
                    items.add(item);
                }
            }
            if (primaryDrop != null && primaryDrop.type == SwServerDrop.DropType.ITEM) {
                items.add(primaryDrop.item.getItem());
            }
            cumulativeOwnable = items;
        }
        return cumulativeOwnable;
    }

    /**
     * Get the opponents of the next quests' user opponent sets.
     */
    public OpponentSet getOpponents() {
        // Inherits the user opponents of all nextQuests. A quest with no nextQuests gets one
        // level-1 Skeleton placeholder, so the set is never empty. Opponents with speed set are
        // only logged.
        if (opponentCache == null) {
            OpponentSet result = new OpponentSet();
            if (nextQuests.size2() == 0) {
                // Placeholder opponent when there are no next quests
                Opponent opponent = new Opponent(UnitType.Skeleton, 1,false, false, false, false, null, -1);
                result.add(opponent);
            } else {
                for (Quest next : nextQuests.getQuests()) {
                    result.addAll(next.getUserOpponents());
                }
            }
            result.makeUnmodifiable();
            opponentCache = result;
            validateNoSpeed(opponentCache);
        }
        return opponentCache;
    }

    public OpponentSet getUserOpponents() {
        // Starts from a copy of the inherited opponents and adds a plain copy of each battle
        // opponent that is not marked unused and not yet present, so the set grows along the quest
        // chain.
        if (userOpponents == null) {
            OpponentSet result = getOpponents().copy();
            for (Battle battle : battles) {
                if (!battle.getOpponent().unused && !result.contains(battle.getOpponent())) {
                    result.add(battle.getOpponent().copyPlain());
                }
            }
            result.makeUnmodifiable();
            userOpponents = result;
            validateNoSpeed(userOpponents);
        }
        return userOpponents;
    }

    /**
     * Only logs; opponents with speed set stay in the set.
     */
    private static void validateNoSpeed(OpponentSet opponents) {
        for (Opponent opponent : opponents) {
            if (opponent.speed) {
                log.info("validateNoSpeed ", opponent);
            }
        }
    }

    public void setPrimaryDrop(Drop aPrimaryDrop) {
        // Logs if a primary drop is already set, then assigns the new one.
        log.checkNull(this.primaryDrop, "Overwriting non-null primary drop");
        this.primaryDrop = aPrimaryDrop;
    }

    public Drop getPrimaryDrop() {
        return primaryDrop;
    }

    public boolean hasPrimaryDrop() {
        return primaryDrop != null;
    }

    public int getGlobalOrder () {
        // Unique while a map has fewer than 100 quests: map 3, quest 7 gives 307. It is the seed
        // base for the per-step random sources.
        return map.getOrder() * 100 + order;
    }

    /** Initialize battle drops after loading quest and battles. */
    public void initBattleDrops2(ArrayList<Quest> smallHealQuests) {
        // Multiplying by a step-specific constant gives drop placement its own random stream,
        // separate from those of buildBattles and loadBattles.
        Random random = Checksum.seededRandom(getGlobalOrder() * 4339);
        if (battles.size() == 0) {
            log.warn("initBattleDrops() no battles?");
        }

        // Quest must have >= 2 battles to place a small heal drop
        int localSmallHealIndex = 0;
        // Index 0 means no small heal. With 5 battles, nextInt(4) + 1 yields 1 to 4.
        if (smallHealQuests.contains(this)) {
            if (battles.size() >= 2) {
                localSmallHealIndex = random.nextInt(battles.size() - 1) + 1;
            } else {
                log.check(this, " must have >1 battle to place small heal drop");
            }
        }

        for (Battle battle : battles) {
            // Each battle's drop must still be null, so this runs once per quest, after the
            // battles exist.
            log.checkNull(battle.drop, "initBattleDrops() already set?");
            if (battle.isLastBattle()) {
                battle.drop = getPrimaryDrop();
            }
            // The heal goes to the first battle at or after the chosen number that is not followed
            // by a rush. Clearing the index places it at most once. The check comes after the
            // last-battle assignment, so it can replace that drop.
            if (!battle.isFollowedByRush() && localSmallHealIndex != 0 &&
                    battle.battleNumber >= localSmallHealIndex) {
                battle.drop = Drop.itemDrop(new LeveledItem(GameItem.getById(Consumable.healingPotionId)), 1);
                localSmallHealIndex = 0;
            }
            if (battle.drop == null) {
                // Random drop for about half of the battles not followed by a rush, otherwise none
                if (!battle.isFollowedByRush() && !(random.nextFloat() < 0.5f)) {
                    battle.drop = Drop.randomMidSilver(random);
                } else {
                    battle.drop = Drop.emptyDrop();
                }
            }
        }
    }

    private void assignBattleModes(Random random) {
        // NORMAL is always possible; RUSH is added from map order 2 on, so maps 0 and 1 only get
        // NORMAL.
        ArrayList<BattleMode> modes = new ArrayList<BattleMode>();
        modes.add(BattleMode.NORMAL);
        if (map.getOrder() >= 2) {
            modes.add(BattleMode.RUSH);
        }
        for (Battle battle : battles) {
            // Battles that already have a mode, for example from a quest file, keep it; only null
            // modes are picked.
            if (battle.battleType == null) {
                battle.battleType = StringUtil.pickRandomFrom(modes, random);
            }
        }
    }

    /** Prepare each battle's user weapons from the required item set. */
    public void resetBattleItems() {
        // Copies the cached set, so battles cannot alter the cache through the filter.
        HashSet<GameItem> filterItems = new HashSet<GameItem>(getRequiredItemSet());
        for (Battle battle : battles) {
            battle.prepareUserWeapons(filterItems);
        }
    }

    public void buildBattles() {
        // Modes are assigned before opponents and planning, and armor setup comes last, all from
        // one random stream.
        Random random = Checksum.seededRandom(getGlobalOrder() * 5647);
        assignBattleModes(random);
        // Skip opponents when a debugger is attached
        if (!isDebuggerAttached()) {
            buildOpponents(random);
            new BattlePlanner(this).plan();
            for (Battle battle : battles) {
                battle.setupArmor(random);
            }
        }
    }

    private boolean isDebuggerAttached() {
        return Debug.isDebuggerConnected();
    }

    public String getQuestKey() {
        // Produces a key such as "Region.2.5" from the region name, map order and quest order.
        return map.getRegion().getName() + "." + map.getOrder() + "." + order;
    }

    private int getMinBattles() {
        // The last quest of a map has a fixed count of maxLevel + 1; other quests range from the
        // map's base level to its max level.
        return isLastInStage() ? getMaxBattles() : map.getBaseLevel();
    }

    private int getMaxBattles() {
        final int max = map.getMaxLevel();
        return isLastInStage() ? max + 1 : max;
    }

    private ResourceSource findQuestFile(String suffix) {
        // The asset path is the map file's directory, then "map_<mapOrder>/", then order plus
        // suffix; map 2, quest 4 and ".quest" give "map_2/4.quest" under that directory. The
        // result is null when the asset does not exist.
        String dir = map.getFile().dir;
        dir = dir + "map_" + map.getOrder() + "/";
        ResourceSource file = ResourceSource.fromAssets(dir + order + suffix);
        if (!file.exists()) {
            file = null;
        }
        return file;
    }

    /** Build a Battle for each battle in the quest. If the quest includes a .quest file,
     * load battles from the file, else generate some at random. */
    public synchronized void loadBattles () {
        // The flag together with the method lock means battles are built only once, even with
        // concurrent callers.
        if (!battlesLoaded) {
            Random random = Checksum.seededRandom(getGlobalOrder() * 7297);
            ResourceSource questFile = findQuestFile(".quest");
            if (questFile == null) {
                log.verify("No .quest file, creating random battles ", this);
                int min = getMinBattles();
                // Yields min to max inclusive: base 3 and max 5 give 3 + nextInt(3), so 3, 4 or 5.
                // A last quest has min equal to max, so nextInt(1) always gives 0.
                int nBattles = min + random.nextInt(getMaxBattles() + 1 - min);
                for (int ind = 1; ind <= nBattles; ind++) {
                    createBattle(ind, null, null);
                }
            } else {
                QuestFileLoader loader = new QuestFileLoader();
                loader.parse(questFile, this);
            }
            // Rooms are assigned after the battles exist, whichever path created them, using the
            // same random stream.
            buildRooms(random);
            battlesLoaded = true;
        }
    }

    public boolean loadLevelingFile () {
		// Any failure, including a parse error or a count that differs from the battle count, is
		// logged and reported as false, so computeLeveling falls back to simulation.
		try {
            ResourceSource questFile = findQuestFile(".leveling");
            if (questFile != null) {
                long tStart = SystemClock.uptimeMillis();
                String contents = StringUtil.readText(questFile.openStreamWithAssets());
                Type type = new LevelingTypeToken(this).getType();
                ArrayList<SwBattleLeveling> levelings = GameJson.getGson().fromJson(contents, type);
                // Leveling entries map one to one onto battles by index.
                if (levelings.size() != battles.size()) {
                    throw new RuntimeException("size error " + levelings.size());
                }
                int nBattles = battles.size();
                for (int ind = 0; ind < nBattles; ind++) {
                    battles.get(ind).setBattleLeveling(levelings.get(ind));
                }
                long tEnd = SystemClock.uptimeMillis();
                log.debug("loadBattleLeveling in ", (tEnd - tStart), " ms");
                return true;
            }
		} catch (Exception ex) {
			log.warn("loadBattleLeveling error ", ex);
		}
		return false;
	}

    public ArrayList<ConfigProvider> getRooms() {
        // Subclasses can override this to offer other rooms.
        return Room.animatedRooms();
    }

    /**
     * Assign rooms to battles.
     */
    protected void buildRooms (Random random) {
        // Only rooms with exactly one slot, whose slot 0 is valid, qualify. At least two are
        // required, because a battle never takes the same room source as the battle before it.
        ArrayList<ConfigProvider> availableRooms = getRooms();
        ArrayList<ConfigProvider> rooms = new ArrayList<ConfigProvider>(availableRooms.size());
        for (ConfigProvider room : availableRooms) {
            if (room.getSlotCount() == 1 && room.isSlotValid(0)) {
                rooms.add(room);
            }
        }
        log.require(rooms.size() > 1, "buildRooms too few rooms available ", rooms);

        // Starting at the list size forces a shuffle before the first pick; after each full pass
        // the list is reshuffled, so every room is used before any repeats.
        int roomInd = rooms.size();
        Battle lastBattle = null;
        for (Battle battle : battles) {
            if (battle.getRoomType() == null) {
                // A room with further slots continues into the next battle at the next index.
                if (lastBattle != null && lastBattle.hasNextRoom()) {
                    battle.setRoomType(lastBattle.getRoomType());
                    battle.roomIndex = lastBattle.roomIndex + 1;
                } else {
                    // Picks are drawn until the room source differs from the previous battle's; a
                    // rejected pick is used up and not retried in the same pass.
                    do {
                        if (roomInd >= rooms.size()) {
                            Collections.shuffle(rooms, random);
                            roomInd = 0;
                        }
                        battle.setRoomType(rooms.get(roomInd++));
                    } while (lastBattle != null && lastBattle.getRoomSource().equals(battle.getRoomSource()));
                    battle.roomIndex = 0;
                }
            }
            // Battles whose room was preset still carry index -1 here and take one from their
            // predecessor in the same room: a frenzy-capable battle shares the index, otherwise it
            // takes the next slot if there is one, else 0.
            if (battle.roomIndex == -1) {
                if (lastBattle != null && lastBattle.getRoomType() != null &&
                        lastBattle.getRoomType() == battle.getRoomType()) {
                    if (battle.mayBeFrenzy()) {
                        battle.roomIndex = lastBattle.roomIndex;
                    } else if (lastBattle.hasNextRoom()) {
                        battle.roomIndex = lastBattle.roomIndex + 1;
                    } else {
                        battle.roomIndex = 0;
                    }
                } else {
                    // A room change resets the index, and logs when the earlier room still had
                    // unused slots.
                    battle.roomIndex = 0;
                    if (lastBattle != null && lastBattle.getRoomType() != null) {
                        if (lastBattle.getRoomIndex() != lastBattle.getRoomType().getSlotCount() - 1) {
                            log.info(this, " room changed before using all combat bones of prior room ", lastBattle.getRoomType());
                        }
                    }
                }
            }
            lastBattle = battle;
        }
    }

    /**
	 * Assign an opponent to each battle.
     * @param random engine used to choose opponents
	 */
	private void buildOpponents(Random random) {
		// Only verifies that the inherited opponent pool has at least one basic type and one
		// goliath-capable type; each battle then builds its own opponent from the shared random
		// stream.
		boolean foundMinions = false;
		boolean foundBosses = false;
        OpponentSet opponents = getOpponents();
        for (Opponent opp : opponents) {
            if (opp.type.isBasic()) {
                foundMinions = true;
            }
            foundBosses = opp.type.canBeGoliath() ? true : foundBosses;
        }
        log.verify(foundMinions, "buildOpponents no minions found");
		log.verify(foundBosses, "buildOpponents no goliaths found");

        for (Battle battle : battles) {
            battle.buildOpponent(random);
        }
	}

    /**
     * Attach this instance to its owner map and update its generated ID.
     */
    public void setMap(WorldMap worldMap) {
        // Setting the map twice only warns; the id is then recomputed and the quest registered
        // again.
        if (map != null) {
            log.warnOnce("map should be set once");
        }
        map = worldMap;
        // The label holds the region name, the map order in three digits and the quest order in
        // two; map 2, quest 5 gives "@Quest-<region>-002-05@". This is why order must be set
        // first.
        id = Uid.fromLabel(StringUtil.format("@Quest-%s-%03d-%02d@", map.getRegion().getName(), map.getOrder(), order));
        addToLocalDb2();
    }

    public void setStory(Story story) {
        this.story = story;
    }

    public boolean isFirstInStage() {
        // Compared by identity with the map's first tile.
        return map.getFirstTile() == this;
    }

    public boolean isLastInStage() {
        return map.getLastTile() == this;
    }

    public boolean isFinalBossQuest() {
        return isLastInStage() && map.isFinal();
    }

    public boolean isStageStartSpecial() {
        return map.getFirstTile() == this && map.isFirst();
    }

    /**
	 * Add a Battle to the quest. A null specifiedOpponent is chosen during build.
	 */
    public void addBattle (int battleNo, Opponent specifiedOpponent, BattleMode type, ConfigProvider room) {
        // The first battle must be number 1, and each later one the previous number plus 1; the
        // list is then re-sorted.
        Battle battle = new Battle(this, battleNo, specifiedOpponent, type);
        battle.setRoomType(room);
        if (battles.isEmpty()) {
            log.require(battleNo == 1, "addBattle first battleNumber ", battleNo);
        } else {
            log.verify(battleNo == battles.get(battles.size() - 1).battleNumber + 1, "addBattle not sequential");
        }
        battles.add(battle);
        Collections.sort(battles);
    }

    public Battle createBattle(int battleNo, Opponent specifiedOpponent, BattleMode type) {
        // Unlike addBattle, this does no numbering check and sets no room.
        Battle battle = new Battle(this, battleNo, specifiedOpponent, type);
        battles.add(battle);
        Collections.sort(battles);
        return battle;
    }

    public Battle getFirstBattle() {
        // Throws on an empty list; getLastBattle at least logs first.
        return battles.get(0);
    }

    public Battle getLastBattle() {
        log.assertFalse(battles.isEmpty(), "gLB with no battles; not loaded?");
        return battles.get(battles.size() - 1);
    }

    public boolean isLocked() {
        // Stays locked until it is complete or all nextQuests are complete.
        return !isComplete() && !nextQuests.allComplete();
    }

    public boolean isComplete() {
        // Complete after any recorded victory.
        return victories > 0;
    }

    /**
	 * Log an attempt at this quest.
	 */
    public void recordAttempt(boolean countRequired) {
        // computeDifficultyAdjustment must have run, since the adjustment is read for the record.
        updateRecord(countRequired, true, false, false, getDifficultyAdjustment(), 0);
        log.debug("addAttempt() req? ", countRequired, " ", this);
    }

    public boolean canPersist() {
        // When false, updateRecord and refreshFromDb do nothing; plain quests persist, and
        // subclasses may override this.
        return true;
    }

    public boolean isStaticQuest() {
        return false;
    }

    public LevelState createLevelState(Battle battle) {
        return new LevelState();
    }

    /**
     * Write victory records to the db.
     */
    public void recordVictory(boolean countRequired, int totalMisses, int minMisses) {
        // The current difficulty adjustment is stored as the victory difficulty, and minMisses as
        // the victory battle number, but only on the first win.
        updateRecord(countRequired, true, true, false, getDifficultyAdjustment(), minMisses);
        if (story != null) {
            story.markUnlocked();
        }
        LifetimeStats.recordVictory();
        // The tax clock starts at the first victory of a non-challenge quest with version 0, so
        // the first collection rolls 10 silver.
        if (getVictories() == 1 && isNotChallenge()) {
            startTaxClock(NtpClock.getNetworkTime(), 0);
            final LifetimeTotals totals = LifetimeStats.aggregateTotals();
            // totalMisses is added to the aggregated play seconds before they are reported;
            // completeVictory passes 300.
            totals.playSeconds += totalMisses;
            Analytics.trackEvent("Lifetime", "LS_PlaySeconds", getLabel(), totals.playSeconds);
            Analytics.trackEvent("Lifetime", "LS_SilverSpent", getLabel(), totals.silverSpent);
            Analytics.trackEvent("Lifetime", "LS_GoldSpent", getLabel(), totals.goldSpent);
            Analytics.trackEvent("Lifetime", "LS_SilverPurchased", getLabel(), totals.silverPurchased);
            Analytics.trackEvent("Lifetime", "LS_GoldPurchased", getLabel(), totals.goldPurchased);
        }
        log.debug("addVictory() req? ", countRequired, " ", this);
    }

    public void recordDefeat(boolean countRequired) {
        updateRecord(countRequired, true, false, true, getDifficultyAdjustment(), 0);
        LifetimeStats.recordDefeat();
        log.debug("addDefeat() req? ", countRequired, " ", this);
    }

    public boolean canStartBattle() {
        // True while any story is pending or this quest's own story is still locked.
        return Story.hasPending() || (story != null && !story.isUnlocked());
    }

    protected DbQuest loadRecord(Database db) {
        // Returns the row for this id; the record methods read, modify and write it within their
        // transaction.
        return db.getSaleTable().getOrDefault(id);
    }

    /**
     * More counters from the row; copyFromRecord shows which stored column feeds each of them.
     */
    private int attemptsWithRequired, victoryBattleNumber, maxCompletedBattle, victoryDefeats;
    private double victoryDifficulty;
	private double difficultyAdjustment;
    private int taxCollectCount;
    private long taxCollectTime;

    /**
     * Runs under the instance lock in one transaction. An attempt adds one to attempts, and to
     * wins when required; a victory or defeat then takes that one back. For example, recordAttempt
     * then recordVictory leaves attempts at 1 and moves kills from 0 to 1. Counters are re-read in
     * finally, even after a failure.
     */
    private synchronized void updateRecord(boolean isRequired, boolean isAttempted, boolean isVictory, boolean isDefeat,
                                           double victoryDifficulty, int victoryBattleNumber) {
        if (!canPersist()) {
            log.debug("incrementDb ignored for ", this);
            return;
        }
        long tStart = SystemClock.uptimeMillis();
        Database database = new Database();
        database.beginTransaction();
        try {
            DbQuest dbQuest = loadRecord(database);
            if (isAttempted) {
                dbQuest.attempts++;
                if (isRequired) {
                    dbQuest.wins++;
                }
            }
            if (isVictory) {
                // The difficulty and battle number are kept from the first victory only; later
                // wins are just counted.
                if (dbQuest.kills == 0) {
                    dbQuest.ratio = victoryDifficulty;
                    dbQuest.level = victoryBattleNumber;
                } else {
                    log.warnIf(victoryBattleNumber > 0, "qd01 ", dbQuest.kills);
                }
                dbQuest.kills++;
            }
            if (isDefeat) {
                dbQuest.deaths++;
                if (isRequired) {
                    dbQuest.hits++;
                }
                // A defeat after the first win also increments gold, which copyFromRecord loads as
                // victoryDefeats.
                if (dbQuest.kills > 0) {
                    dbQuest.gold++;
                }
            }
            if (isVictory || isDefeat) {
                dbQuest.attempts--;
                if (isRequired) {
                    dbQuest.wins--;
                }
            }
            database.getSaleTable().updateQuest2(dbQuest);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            refreshFromDb(database);
        }
        long tEnd = SystemClock.uptimeMillis();
        log.debug("incrementDb(", isAttempted, ", ", isVictory, ", ", isDefeat, ") ", id, " sql ", (tEnd - tStart), " ms");
	}

    /**
     * Raise the stored max completed battle within the caller's transaction.
     */
    protected void updateMaxCompletedBattle(Database database, int battleNumber) {
        // Must run inside the caller's transaction. The stored value in misses only grows, so a
        // battle number that is lower or equal is ignored.
        log.verify(database.inTransaction(), "iMDC not transaction");
        DbQuest dbQuest = loadRecord(database);
        if (battleNumber > dbQuest.misses) {
            dbQuest.misses = battleNumber;
            database.getSaleTable().updateQuest2(dbQuest);
        } else {
            log.debug("battleNumber ", battleNumber, " <= dbQuest.mDC ", dbQuest.misses);
        }
    }

    /**
     * Re-read attempt/victory/defeat counts from the DB.
     */
    public void refreshFromDb(Database database) {
        // Does nothing for quests that do not persist; their counters keep their values.
        if (canPersist()) {
            long tStart = SystemClock.uptimeMillis();
            DbQuest dbQuest = database.getSaleTable().getOrDefault(id);
            copyFromRecord(dbQuest);
            log.debug("refresh() ", id, " sql ", (SystemClock.uptimeMillis() - tStart), " ms");
        }
    }

    /**
     * Copy counters from a db record into this instance.
     */
    protected void copyFromRecord(DbQuest dbQuest) {
        // Column mapping: wins to attemptsWithRequired, kills to victories, deaths to defeats,
        // hits to defeatsWithRequired, misses to maxCompletedBattle, ratio to victoryDifficulty,
        // gold to victoryDefeats, level to victoryBattleNumber, timestamp to taxCollectTime and
        // version to taxCollectCount.
        attempts = dbQuest.attempts;
        attemptsWithRequired = dbQuest.wins;
        victories = dbQuest.kills;
        defeats = dbQuest.deaths;
        defeatsWithRequired = dbQuest.hits;
        maxCompletedBattle = dbQuest.misses;
        victoryDifficulty = dbQuest.ratio;
        victoryDefeats = dbQuest.gold;
        victoryBattleNumber = dbQuest.level;
        taxCollectTime = dbQuest.timestamp;
        taxCollectCount = dbQuest.version;
    }
	
	public int getAttempts() {
		return attempts;
	}
	
	public int getVictories() {
		return victories;
	}

    public int getDefeats() {
        return defeats;
    }

    public int getDefeatsRequired() {
        return defeatsWithRequired;
    }

	/**
	 * Return the number of defeats counted after the first victory.
	 */
	public int getVictoryDefeats() {
        return victoryDefeats;
	}

    /** Return the number of victories since the first, if any. */
    public int getReplayVictories() {
        // Excludes the first victory: 3 wins give 2, and none gives 0.
        return (victories > 0) ? victories - 1 : 0;
    }

    /**
     * Compute battle leveling from a simulation search, unless leveling is already present or loaded from file.
     */
    public void computeLeveling(BattleView userProfile) {
        // Serialized on battleLock. Existing leveling on the first battle, or a successful
        // .leveling file, skips the search.
        synchronized(battleLock) {
            if (battles.get(0).hasBattleLeveling() || loadLevelingFile()) {
                return;
            }
            log.warnIf(battles.isEmpty(), "empty ", this);
            long tStart = SystemClock.uptimeMillis();
            SimulationStack stack = new SimulationStack(this);
            long tActive = SystemClock.uptimeMillis();
            // The search starts at the first battle with depth 10 and an empty starting result;
            // findForBattle then extracts each battle's part of the best chain.
            leveledSimulation = searchSimulation(10, userProfile, new SimulationResult(stack), getFirstBattle(), stack);
            for (Battle battle : battles) {
                SimulationResult best = leveledSimulation.findForBattle(battle);
                battle.initBattleLeveling(best);
                if (best.noWin) {
                    log.warn(battle.getDisplayName(), " userCannotWin best simulation");
                }
                // Flags battles where the chosen weapon's type is weak against the opponent's
                // types; this only affects logging.
                boolean isWeak = best.getAttack().getRpsType().relationTo(battle.getOpponentRpsTypes())
                        == Advantage.Weak;
                String weakFlag = (isWeak) ? "W" : " ";
                String dropFlag = (battle.dropFlag) ? "*" : " ";
                log.debug(weakFlag, dropFlag, battle.getDisplayName(), " best sim ", best, " vs ", battle.toString());
                if (isWeak) {
                    log.debug(battle.getDisplayName(), " simulation recommends weak weapon");
                }
            }
            long tEnd = SystemClock.uptimeMillis();
            log.debug("computeLeveling ", this,
                    " ", stack.unusedCounter, " allocations, ", stack.moveCount, " recursions, ",
                    stack.roundCount, " simulations in ", (tEnd - tActive),
                    " ms, build SimulationStack in ", (tActive - tStart), " ms");
        }
    }

    public void setOpponentLevels(BattleView userProfile) {
        // When some battle is playable, challenges must already carry a valid opponent level and
        // other quests use the battle hash as the level; otherwise the level is set to -1. Every
        // playable battle must end with a valid level.
        for (Battle battle : battles) {
            if (awardsXp()) {
                if (isChallenge()) {
                    log.require(LevelScale.isValidLevel(battle.getOpponent().level), "invalid challenge level ",
                            battle.getKey(), " ", battle.getOpponent());
                } else {
                    int opponentLevel = battle.getBattleHash();
                    battle.getOpponent().level = opponentLevel;
                }
            } else {
                log.warnIf(battle.isPlayable(), "setOpponentLevels battle awards XP but quest does not use levels? ", battle);
                battle.getOpponent().level = -1;
            }
            if (battle.isPlayable()) {
                log.require(LevelScale.isValidLevel(battle.getOpponent().level), "setOpponentLevels ",
                        battle.getKey(), " not autoleveled, invalid level ", battle.getOpponent().level);
            }
        }
	}

    /**
     * The best chain from the last computeLeveling search.
     */
    private SimulationResult leveledSimulation;

    /**
     * Search weapon choices for the battles starting at 'battle', recursing up to maxDepth battles ahead.
     *
     * @param maxDepth Max number of future battles to consider.
     * @return the best SimulationResult found
     */
    private SimulationResult searchSimulation(int maxDepth, BattleView userProfile,
                         SimulationResult result, Battle battle, SimulationStack stack) {
        // Depth-limited search. It first fixes a target NPC HP for this battle, then tries each
        // next weapon, simulating hits up to that target and recursing up to maxDepth battles
        // ahead, and keeps whichever resulting chain isBetterThan the others.
        log.checkNotNull(battle, "searchSimulation battle null");
        Animator user = stack.getSlot(battle);
        final Battle nextBattle = battle.getNextBattle();
        final int nextMaxDepth = (nextBattle == null) ? 0 : maxDepth - 1;

        SimulationResult best = new SimulationResult(stack);
        BaseWeapon weapon = null;
        // Weapon choice: the battle's fixed weapon, else the previous result's weapon when the
        // battle has no drop flag; only when neither applies are all candidates tried.
        if (battle.userWeapon != null) {
            weapon = battle.userWeapon;
        } else if (!battle.dropFlag){
            weapon = result.getAttack();
        }
        int targetNpcHp = 0;
        if (weapon == null) {
            float minNpcHpPercent = Float.POSITIVE_INFINITY;
            // The candidate with the lowest userDamage to npcDamage ratio sets the target; with
            // ratios 0.8 and 0.5, the second weapon's npcDamage is used.
            for (BaseWeapon weaponCandidate : battle.userWeapons) {
                best.setWeapon(battle, result, weaponCandidate, user);
                best.simulateToLimit(battle, userProfile, user, stack);
                float npcHpPercent = (float)best.userDamage / best.npcDamage;
                if (npcHpPercent < minNpcHpPercent) {
                    targetNpcHp = Math.round(best.npcDamage);
                    minNpcHpPercent = npcHpPercent;
                }
            }
        } else {
            best.setWeapon(battle, result, weapon, user);
            best.simulateToLimit(battle, userProfile, user, stack);
            targetNpcHp = Math.round(best.npcDamage);
        }
        log.warnIf(targetNpcHp == 0, "targetNpcHp == 0?? ", battle);

        // The result used for the target HP is reused as the first branch
        SimulationResult branch = best;
        // The object simulated above becomes the first branch, which saves an allocation; best
        // then restarts as null.
        best = null;
        // A merged fixed weapon is the only branch, a battle without a drop flag keeps the carried
        // weapon, and otherwise every candidate becomes a branch.
        List<BaseWeapon> nextWeapons = (battle.userWeapon != null && battle.userWeapon.isMergedWeapon()) ?
                Arrays.asList(battle.userWeapon) :
                ((!battle.dropFlag) ? Arrays.asList(result.getAttack()) : battle.userWeapons);
        for (BaseWeapon weaponCandidate : nextWeapons) {
            // A fresh branch is needed only after the previous one was kept as best; a rejected
            // branch object is reused.
            if (branch == null) {
                branch = new SimulationResult(stack);
            }
            branch.setWeapon(battle, result, weaponCandidate, user);
            branch.simulateHits(battle, userProfile, user, targetNpcHp, stack);
            SimulationResult challenger;
            // nextMaxDepth is 0 at the last battle or when depth runs out. Each window covers at
            // most ten battles, and the number of branches multiplies by the candidate count at
            // each battle.
            if (nextMaxDepth > 0) {
                challenger = searchSimulation(nextMaxDepth, userProfile, branch, nextBattle, stack);
                stack.incrementMoves();
            } else {
                challenger = branch;
            }
            // The first challenger is always taken; later ones replace it only if isBetterThan
            // says so.
            if (best == null || challenger.isBetterThan(best)) {
                best = challenger;
                branch = null;
            }
        }
        // At top level, continue from the next battle if the best result did not reach the last battle
        if (maxDepth == 10 && best.battle.battleNumber != getLastBattle().battleNumber) {
            best = searchSimulation(10, userProfile, best.findForBattle(battle), nextBattle, stack);
        }
        return best;
    }

    public int getLeveledUserHp(BattleView userProfile, float playerBoostFactor) {
        // Sums heal amounts, each capped at 80, from required consumables and from consumable
        // drops of every battle except the last, so prepareDrops must have set the current drops
        // first.
        int requiredPowerBoost = 0;

        for (GameItem item : getRequiredItems()) {
            if (item instanceof Consumable) {
                Consumable consumable = (Consumable)item;
                requiredPowerBoost += Math.min(consumable.getHealAmount(), 80);
            }
        }
        for (Battle battle: battles) {
            if (!battle.isLastBattle()) {
                List<Drop> drops = battle.getCurrentDrops();
                for (Drop drop : drops) {
                    if (drop.isItemDrop()) {
                        GameItem item = drop.item.getItem();
                        if (item instanceof Consumable) {
                            Consumable consumable = (Consumable) item;
                            requiredPowerBoost += Math.min(consumable.getHealAmount(), 80);
                        }
                    }
                }
            }
        }

        // Boost factors up to 0.9 keep 1.10; above that, the factor falls linearly in log2 to 0.5
        // at 2.0 and keeps falling beyond. For example, 1.5 gives pct of about 0.64 and a factor
        // of about 0.716. Factors above about 2.79 would drop below 0.25 and are clamped.
        float greaterFactor = 1.10f;
        if (playerBoostFactor > 0.9) {
            // Interpolate on a log2 scale from 1.1 at 0.9 down to 0.5 at 2.0
            float t1 = log2(0.9f);
            float t2 = log2(2.0f);
            float pct = (log2(playerBoostFactor) - t1) / (t2 - t1);
            greaterFactor = pct * 0.5f + (1.0f - pct) * 1.10f;
        }
        if (greaterFactor < 0.25f) {
            log.check("Exceeds worst HP scale ", playerBoostFactor);
            greaterFactor = 0.25f;
        }

        int totalUserDamage = 0;
        for (Battle battle : battles) {
            totalUserDamage += battle.getUserDamage();
        }
        // The total of all battles' user damage times the factor; 1000 times 1.1 gives 1100.
        float leveledUserHp = totalUserDamage * greaterFactor;

        log.debug("leveled user HP from ", totalUserDamage, " to ", leveledUserHp);

        // HP is scaled further only when some battle is playable, by a multiplier taken from the
        // sum of the profile's item count and block.
        if (awardsXp()) {
            int avgProfileLevel = userProfile.getItemCount();
            int avgProfileRune = userProfile.getBlock();
            float playerAdjust = ScalingUtil.getLevelMultiplier(avgProfileLevel + avgProfileRune);
            leveledUserHp *= playerAdjust;
            log.debug("getLeveledUserHp defensiveLevel ", avgProfileLevel, "+", avgProfileRune,
                    " adjustment ", playerAdjust, " -> HP ", leveledUserHp);
        }
        int result;
        // Dividing by 1 + boost/100 removes the HP the heals supply: 1100 with a boost of 50 gives
        // round(1100 / 1.5) = 733.
        if (requiredPowerBoost > 0) {
            // Normal/produced == (1 + X) -> normal == produced / (1 + X)
            float requiredHpBoost = requiredPowerBoost / 100.0f;
            result = Math.round(leveledUserHp / (1.0f + requiredHpBoost));
            log.debug("adjusted for hpBoost ", requiredHpBoost, " from ", leveledUserHp, " to ", result);
            log.require(result > 0, "getLeveledUserHp pSHP ", result);
        } else {
            result = Math.round(leveledUserHp);
        }
        return result;
    }

    private List<Quest> getDirectPrior() {
        // Returns nextQuests, which this code treats as the direct predecessors.
        return nextQuests.getQuests();
    }

    private HashSet<Quest> getPriorQuests() {
        // Two steps back: the predecessors of each predecessor, deduplicated.
        HashSet<Quest> result = new HashSet<Quest>();
        for (Quest prior: getDirectPrior()) {
            result.addAll(prior.getDirectPrior());
        }
        return result;
    }

    private List<Quest> getSisterQuests() {
        // Other registered quests whose nextQuests match this one's according to sameQuests.
        ArrayList<Quest> result = new ArrayList<Quest>();
        synchronized (questsById) {
            for (Quest candidate: questsById.values()) {
                if (candidate != this && candidate.nextQuests.sameQuests(nextQuests)) {
                    result.add(candidate);
                }
            }
        }
        return result;
    }

    public int getWeightedAttempts() {
        // Integer division halves attempts: 2 defeats and 3 attempts give 2 + 1 = 3.
        return defeats + attempts / 2;
    }

    public int getRequiredWeightedCount() {
        // Same weighting over the counters kept for runs with required items; each unit later
        // scales difficulty by 0.8.
        return defeatsWithRequired + attemptsWithRequired / 2;
    }

    public boolean hasVictoryBattleNumber() {
        // Checks completion first; a positive value means the first win stored a battle number.
        log.verify(isComplete(), "not complete");
        return victoryBattleNumber > 0;
    }

    /**
	 * Determine a difficulty adjustment value for this quest.
     * Before the first victory it is a weighted geometric mean of the victory difficulties of
     * prior and sister quests; afterwards it derives from this quest's own victory difficulty.
    */
	public void computeDifficultyAdjustment() {
        log.debug("computeDifficultyAdjustment nAtt ", attempts, " wR ", attemptsWithRequired,
                ", nV ", victories, ", nD ", defeats, " wR ", defeatsWithRequired,
                ", nDSV ", victoryDefeats);
        if (victories == 0) {
            // Weights are 1.0 for direct predecessors, 0.30 for their predecessors and 3.0 for
            // complete sister quests. A later put replaces an earlier weight for the same quest,
            // which is logged.
            HashMap<Quest, Double> weightedRequired = new HashMap<Quest, Double>();
            for (Quest quest: getDirectPrior()) {
                weightedRequired.put(quest, 1.0);
            }
            for (Quest quest: getPriorQuests()) {
                log.warnIf(weightedRequired.containsKey(quest), "prior prior ", quest, " already added");
                weightedRequired.put(quest, 0.30);
            }

            for (Quest quest : getSisterQuests()) {
                log.warnIf(weightedRequired.containsKey(quest), "sister ", quest,
                        " already added");
                if (quest.isComplete()) {
                    weightedRequired.put(quest, 3.0);
                }
            }

            // Compute weighted geometric mean
            double pSumOfWeights = 0;
            double pProductRootSum = 1;
            for (Map.Entry<Quest, Double> entry : weightedRequired.entrySet()) {
                Quest quest = entry.getKey();
                if (quest.isComplete()) {
                    // A quest won without weighted failures and without a victory battle number
                    // has its difficulty raised by the first-defeat scale, about 1.118, or 1.160
                    // on hard.
                    double failFactor = (quest.getRequiredWeightedCount() == 0 && !quest.hasVictoryBattleNumber())? getFirstDefeatScale() : 1.0;
                    double priorDiff = quest.victoryDifficulty * failFactor;
                    double weight = entry.getValue();
                    // Builds the product of difficulty to the power of its weight, later rooted by
                    // the total weight. A predecessor at 1.0 with weight 1 and a sister at 1.2
                    // with weight 3 give 1.728; the fourth root is about 1.147.
                    pProductRootSum = Math.pow(priorDiff, weight) * pProductRootSum;
                    pSumOfWeights += weight;
                } else {
                    // Incomplete entries are logged and left out of both the product and the
                    // weight sum.
                    log.check("computeDifficultyAdjustment ", quest, " nVictories ", quest.victories);
                }
            }

            double newDiff;
            if (pSumOfWeights > 0) {
                newDiff = Math.pow(pProductRootSum, 1.0 / pSumOfWeights);
            } else {
                // Falls back to 0.9 when no weighted quest is complete.
                newDiff = 0.9;
            }
            log.debug("computeDifficultyAdjustment prior ", newDiff, " across ", pSumOfWeights);
            // Being the last quest of a map and hard difficulty each add 20 percent, so both
            // together give 1.44 times.
            if (isLastInStage()) {
                newDiff *= 1.2;
            }
            if (StringUtil.isHardDifficulty()) {
                newDiff *= 1.2;
            }
            log.debug("computeDifficultyAdjustment adjusted ", newDiff);
            log.debug("computeDifficultyAdjustment failed attempts with required items ", getRequiredWeightedCount());
            // Each weighted required failure scales by 0.8, so a count of 2 gives 0.64.
            for (int ind = getRequiredWeightedCount(); ind > 0; ind--) {
                newDiff *= getRetryScale();
            }
            difficultyAdjustment = newDiff;

        } else {
            // After a win, the quest's own first-victory difficulty is used, reduced by 0.8 per
            // defeat since then and raised by the first-defeat scale to the power of half the
            // replay count. Difficulty 1.0 with one defeat and two replays on normal gives 0.8
            // times 1.118, about 0.894.
            log.require(victoryDifficulty != 0.0, "nVictories ", victories, " vdiff ", victoryDifficulty);
            int defeatCount = getVictoryDefeats();
            int replayVictoryCount = getReplayVictories();
            double replayAttemptRate = Math.pow(getRetryScale(), defeatCount);
            double replayVictoryRate = Math.pow(getFirstDefeatScale(), replayVictoryCount * 0.5);
            log.debug("computeDifficultyAdjustment replay victories ", replayVictoryCount, " defeats ", defeatCount,
                    " diff adj ", replayAttemptRate * replayVictoryRate);
            difficultyAdjustment = victoryDifficulty * (replayAttemptRate * replayVictoryRate);
        }

        // Values outside 0.5 to 2.0 are only logged, not clamped.
        if (difficultyAdjustment < 0.5 || difficultyAdjustment > 2.00) {
            log.check("extreme currentDifficulty ", difficultyAdjustment);
        }
        log.debug("computeDifficultyAdjustment final ", difficultyAdjustment, " ", this);
    }

    public float getDifficultyAdjustment() {
        // Zero means computeDifficultyAdjustment has not run yet.
        log.verify(difficultyAdjustment != 0.0, "call computeQuestDifficultyAdjustment() first");
        return (float)difficultyAdjustment;
    }

    public float log2(float tValue) {
        // Computes log2 from natural logs; 2.0 gives 1.0.
        return (float)Math.log(tValue) / (float) Math.log(2.0);
    }

    public void checkHasBattles() {
        if (battles.size() < 1) {
            log.warn("Quest " + this + " has 0 battles");
        }
    }

    public boolean isLastInCastle() {
        List<WorldMap> maps = map.getRegion().getMaps();
        // True when the region has at most one map, or when its last map's last tile already has
        // battles.
        return maps.size() <= 1 || maps.get(maps.size() - 1).getLastTile().hasBattles();
    }

    /**
	 * Return whether the quest has any battles.
	 */
	public boolean hasBattles () {
		return battles.size() > 0;
	}
	
	public boolean isStageUnlocked () {
		return map.isGenerated();
	}

    /**
     * Comparison by order only. This is not compatible with equals().
     */
    @Override
    public int compareTo(Object other) {
        // Orders by quest order only, so quests from different maps with equal order compare as 0;
        // the cast throws for anything other than a Quest.
        return compareOrder((Quest) other);
    }

    public int compareOrder(Quest other) {
        return (order == other.order) ? 0 : ((order < other.order) ? -1 : 1);
    }

	@Override
	public String toString () {
		// The trailing L or U shows isLocked.
		return getQuestKey() + " " + getId() + " " + getVictories() + "/" + getDefeats() +
                " (" + getAttempts() + ")" + ((isLocked()) ? "L" : "U");
	}

    @Override
    public void addToLocalDb2() {
        // put returns the quest previously stored under this id; a duplicate id replaces it in the
        // registry and is logged.
        Quest prior;
        synchronized (questsById) {
            prior = questsById.put(id, this);
        }
        log.warnIf(prior, "addToLocalDb() duplicate ", id);
    }

    public String getFolderPath() {
        return map.getNameKey() + "/quest_" + order;
    }

    public WallTheme getCastleTheme() {
        // The index is map order plus quest order minus 2, wrapped by the theme count; map 1,
        // quest 1 gives the first theme.
        int castleInd = map.getOrder() + order - 2;
        return WallTheme.values()[castleInd % WallTheme.values().length];
    }
	
	public String getName () {
        // Castle number minus 1 indexes the region's names and wraps with a logged check; castle
        // 11 with 8 names takes the third name.
        int castleInd = getCastleNumber() - 1;
        String[] castleNames = map.getRegion().getCastleNames();
        if (castleInd >= castleNames.length) {
            log.check("getName castle ", castleInd, " will wrap");
        }
		return castleNames[castleInd % castleNames.length];
	}

    public boolean isOverLimitWithItems() {
        return isOverLimit() && !hasNoItemsLeft();
    }

    public boolean isOverLimit() {
        // Compares weighted attempts with the map's bonus offset.
        return getWeightedAttempts() > map.getBonusOffset();
    }

    public int getCastleNumber() {
        // Adds the previous map's tile count: 8 tiles before and order 3 give castle 11. On a map
        // with no previous map, the castle number is the order alone.
        int offset = 0;
        WorldMap priorMap = map.getPrevious();
        if (priorMap != null) {
            offset = priorMap.countTiles();
        }
        return offset + order;
    }

    /**
     * Complete and win the quest without fighting, completing incomplete prior quests first.
     */
    public void completeVictory(HostActivity rootContext) {
        // Incomplete predecessors are won first, recursively, so their records exist before this
        // one.
        for (Quest prior: getDirectPrior()) {
            if (!prior.isComplete()) {
                prior.completeVictory(rootContext);
            }
        }
        // Uses one of each required consumable.
        for (GameItem item: getRequiredItems()) {
            if (item.isConsumable()) {
                item.useItem(1);
            }
        }

        Drop lastDrop = null;
        // Current drops are rebuilt first, so the loop sees one base drop per battle. Only the
        // last battle's non-empty drop is claimed; silver from every battle counts only toward
        // achievements.
        prepareDrops();
        for (Battle battle: battles) {
            List<Drop> currentDrops = battle.getCurrentDrops();
            for (Drop drop: currentDrops) {
                if (drop.isSilver()) {
                    AchievementManager.addSilverLooted(drop.count);
                }
                if (battle.isLastBattle() && !drop.isEmpty()) {
                    lastDrop = battle.claimDrop(UserSwordState.getInstance());
                }
            }
            AchievementManager.addEnemiesKilled(1);
        }
        AchievementManager.addCastlesBeaten(1);

        GuidePurchase.getInstance().setGuideOn(false);

        // Set directly because recordVictory reads the adjustment, which may not have been
        // computed.
        difficultyAdjustment = 1.0;
        // Recorded as a run with required items, 300 play seconds and victory battle number 0.
        recordVictory(true, 300, 0);
        if (rootContext != null && lastDrop != null) {
            Toast.makeText(rootContext, "VICTORY: " + lastDrop.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Return an array of [silver, gold] dropped by this quest's battles, or null if the stage isn't unlocked.
     */
    public int[] getBattleCounts() {
        // Sums each battle's base drop, so drops must already be set; an unlocked stage is
        // required, otherwise the result is null.
        if (!isStageUnlocked()) {
            return null;
        }
        int silver = 0;
        int gold = 0;
        for (Battle battle : battles) {
            Drop drop = battle.drop;
            if (drop.isSilver()) {
                silver += drop.count;
            }
            if (drop.isGold()) {
                gold += drop.count;
            }
        }
        return new int[] {silver, gold};
    }

    public int getTaxCycleSeconds() {
        // Every order falls to the default branch, so the cycle is always 72000 seconds, or 20
        // hours.
        switch (order % 3) {
            default:
                return 72000;
        }
    }

    private int rollTaxAmount(int offset) {
        // Version 0 gives 10 silver, version 1 gives 5, and later versions 1 to 3 at random from
        // Math.random.
        return offset == 0 ? 10 : offset == 1 ? 5 : (int)Math.floor(1 + Math.random() * 3);
    }

    public boolean hasUnlockedSequel() {
        // Only a completed quest can count; it needs an unlocked, incomplete quest in the region
        // that lists it in nextQuests.
        if (isComplete()) {
            for (Quest quest: map.getRegion().getQuests()) {
                if (!quest.isLocked() && !quest.isComplete() && quest.nextQuests.getQuests().contains(this)) {
                    return true;
                }
            }
        }
        return false;
    }

    public long getTaxTimeRemaining(NetworkTime nowTime) {
        return computeTaxRemaining(nowTime, taxCollectTime);
    }

    public boolean isTaxReady(NetworkTime nowTime) {
        return getTaxTimeRemaining(nowTime) <= 0;
    }

    public boolean hasTaxStarted() {
        return taxCollectTime != 0;
    }

    private long computeTaxRemaining(NetworkTime nowTime, long startTime) {
        // The default wait is 157,680,000,000 ms (5 times 365 days) when the time is unknown or
        // the clock has not started, and an incomplete quest doubles it. Otherwise the remainder
        // is the cycle in milliseconds minus the elapsed time; 10 hours elapsed leaves 36,000,000.
        long remaining = 157680000000L; // ~5 yrs
        if (nowTime != null) {
            if (!isComplete()) {
                remaining += remaining;
            } else if (startTime != 0) {
                long difference = nowTime.value - startTime;
                remaining = 1000L * getTaxCycleSeconds() - difference;
            }
        }
        return remaining;
    }

    /**
     * Fails without network time; otherwise stores the start time and version, then re-reads the
     * counters.
     */
    public synchronized boolean startTaxClock(NetworkTime nowTime, int version) {
        boolean success = false;
        if (nowTime != null) {
            Database database = new Database();
            database.beginTransaction();
            try {
                DbQuest dbQuest = loadRecord(database);
                dbQuest.timestamp = nowTime.value;
                dbQuest.version = version;
                database.getSaleTable().updateQuest2(dbQuest);
                database.setTransactionSuccessful();
                log.debug("startTaxCollectClock success");
            } finally {
                database.endTransaction();
                refreshFromDb(database);
            }
            success = true;
        }
        return success;
    }

    public synchronized Drop collectTax() {
        // Checked twice, first against the cached time and then against the stored row inside the
        // transaction, so a cached timestamp that is out of date cannot pay twice.
        Drop result = null;
        NetworkTime nowTime = NtpClock.getNetworkTime();
        if (nowTime != null) {
            if (getTaxTimeRemaining(nowTime) > 0) {
                return null;
            }
            Database database = new Database();
            database.beginTransaction();
            try {
                DbQuest dbQuest = loadRecord(database);
                // The amount depends on how many collections the row records before this one.
                Drop rolled = Drop.silverDrop(rollTaxAmount(dbQuest.version));
                boolean tooSoon = computeTaxRemaining(nowTime, dbQuest.timestamp) > 0;
                if (tooSoon) {
                    // Returning inside try skips setTransactionSuccessful, so the transaction
                    // rolls back, and no drop is applied.
                    return null;
                }
                // Restarts the cycle from now and counts the collection.
                dbQuest.timestamp = nowTime.value;
                dbQuest.version += 1;
                database.getSaleTable().updateQuest2(dbQuest);
                rolled.claim(database);
                database.setTransactionSuccessful();
                result = rolled;
                log.debug("collectTax success");
            } finally {
                database.endTransaction();
                refreshFromDb(database);
                // The effect is applied only after a successful transaction, once the counters
                // have been re-read.
                if (result != null) {
                    result.applyEffect(database, UserSwordState.getInstance());
                }
            }
        }
        return result;
    }

    public boolean hasBattleFlag() {
        return getFirstAvailableBattle() != null;
    }

    public Battle getFirstAvailableBattle() {
        // Returns the first flagged battle in number order, or null.
        for (Battle battle: battles) {
            if (battle.isFlagged()) {
                return battle;
            }
        }
        return null;
    }

    public boolean awardsXp() {
        // True if any battle is playable.
        for (Battle battle : battles) {
            if (battle.isPlayable()) {
                return true;
            }
        }
        return false;
    }

    public float getXpScale() {
        // The map's scale, doubled for the last quest of a map.
        float scale = map.getScale();
        if (isLastInStage()) {
            scale *= 2;
        }
        return scale;
    }

    public float getBoostFactor() {
        // With non-zero odds and no raid scouted yet, the factor becomes 1; zero stays zero.
        float factor = GameSettings.getRaidChallengeOdds();
        if (factor != 0 && RaidQuest.getLifetimeNScouted() == 0) {
            factor = 1;
        }
        return factor;
    }

    public void markDropsInitialized() {
        dropsInitialized = true;
    }

    public boolean isDropsInitialized() {
        return dropsInitialized;
    }

    /**
     * Plain quests answer false to every kind check here; subclasses override these.
     */
    public boolean isChallenge() {
        return false;
    }

    public boolean isNotChallenge() {
        return !isChallenge();
    }

    public boolean isTimedQuest() {
        return false;
    }

    public boolean isRaidQuest() {
        return false;
    }

    public boolean isPvpQuest() {
        return false;
    }

    public boolean isEventQuest() {
        return false;
    }

    public RaidQuest getRaid() {
        // Logs and returns null for quests that are not raids.
        log.warn("getRaid for non-raid");
        return null;
    }

    public float getTimeScale() {
        return 1.0f;
    }

    public void prepareDrops() {
        // Replaces each battle's current drops with a new list holding only its base drop.
        log.debug("prepareDropsStart for ", (isComplete()) ? "completed" : "incomplete", " ", this);
        for (Battle battle : battles) {
            ArrayList<Drop> drops = new ArrayList<Drop>();
            drops.add(battle.getDrop());
            battle.setCurrentDrops(drops);
            log.debug(battle.getKey(), battle.isInitialDropRange() ? " initial" : " replay", " drops: ", drops);
        }
    }

}
