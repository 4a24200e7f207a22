package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles publishing of {@link GameAchievement achievements} and keeping track
 * of achievement completion and progress. To progress an achievement, use the
 * <code>add...()</code> methods; progress is queued locally and uploaded on
 * the next sync with Google Play Games.
 */
public class AchievementManager {
	/**
	 * Shared with GameAchievement and AchievementLoadCallback, which log through this instance.
	 */
	static final Logger log = new Logger(AchievementManager.class);

	/**
	 * Gets the current google api client.
	 * @throws IllegalStateException if there is no sign-in manager
	 */
	private static GoogleApiClient getApiClient() {
		GamesSignInManager signInManager = GamesSignInManager.getInstance();
		if (signInManager == null)
			throw new IllegalStateException("gameHelper is null");
		return signInManager.getGoogleApiClient();
	}

	/**
	 * Requires a Google Api Client is connected before being called.
	 * Pushes achievement completion to google play game services.
	 * 
	 * @return whether the achievement became unlocked by this call
	 */
	private static boolean syncUnlockAchievement(GameAchievement achievement) {
		GamesSignInManager signInManager = GamesSignInManager.getInstance();
		log.assertNotNull(signInManager, "syncUnlockAchievement when gameHelper is null");

		boolean alreadyUnlocked = achievement.isUnlocked();
		if (achievement.completedDirectly && !alreadyUnlocked) {
			Games.Achievements.unlock(getApiClient(), achievement.achievementId);
			// Set locally at once so a later sync does not unlock it again.
			achievement.unlocked = true;
			log.d("syncUnlockAchievement ", achievement, " unlocked");
			if (achievement.isUnlocked() && !alreadyUnlocked) {
				Analytics.trackEvent("Social", "AchievementUnlock",
						achievement.label, 1);
				return true;
			}
		}

		return false;
	}

	/**
	 * Requires a Google Api Client is connected before being called.
	 * 
	 * Pushes pending achievement increments to google play.
	 * 
	 * @return whether it is now unlocked
	 */
	private static boolean syncIncrementalAchievement(GameAchievement achievement) {
		GamesSignInManager signInManager = GamesSignInManager.getInstance();
		log.assertNotNull(signInManager, "syncIncrementalAchievement when gameHelper is null");

		boolean alreadyUnlocked = achievement.isUnlocked();

		if (achievement.pendingIncrement > 0 && !alreadyUnlocked) {
			Games.Achievements.increment(getApiClient(),
					achievement.achievementId, achievement.pendingIncrement);

			// Progress is updated locally without waiting for the remote result, so isUnlocked
			// reflects the new total right away.
			achievement.currentProgress += achievement.pendingIncrement;

			log.d("Incrementing achievement: ", achievement, " ",
					achievement.pendingIncrement, " steps");
			achievement.pendingIncrement = 0;

			if (achievement.isUnlocked() && !alreadyUnlocked) {
				Analytics.trackEvent("Social", "AchievementUnlock",
						achievement.label, 1);
				return true;
			}
		}

		return false;
	}

	/**
	 * Requires a Google Api Client is connected before being called. Calls
	 * {@link #syncIncrementalAchievement(GameAchievement)} or
	 * {@link #syncUnlockAchievement(GameAchievement)} for each achievement,
	 * depending on whether it is incremental.
	 * 
	 * @return List of achievements that were unlocked remotely
	 */
	public synchronized static ArrayList<GameAchievement> uploadAllAchievements() {

		ArrayList<GameAchievement> unlockedList = new ArrayList<GameAchievement>();

		GamesSignInManager signInManager = GamesSignInManager.getInstance();
		log.assertNotNull(signInManager, "uploadAllAchievements before gameHelper ready");

		if (signInManager.isGoogleApiConnected()) {
			try {
				for (GameAchievement achievement : GameAchievement.values()) {
					boolean unlocked;
					if (achievement.incremental)
						unlocked = syncIncrementalAchievement(achievement);
					else
						unlocked = syncUnlockAchievement(achievement);
					if (unlocked)
						unlockedList.add(achievement);
				}
			} catch (IllegalStateException e) {
				log.warn("uploadAllAchievements aborting ", e);
				unlockedList.clear();
			}
		} else {
			log.warn("uploadAllAchievements not signed in?");
		}

		log.d("uploadAllAchievements unlocked: ", unlockedList);

		return unlockedList;

	}

	/**
	 * Precondition is that {@link #loadAchievements(AchievementListCallback)}
	 * has been called, and has completed its task.
	 * 
	 * @return a list of GameAchievements that are unsynced
	 * @see GameAchievement#isDirty()
	 */
	public static ArrayList<GameAchievement> getDirtyAchievements() {
		GameAchievement[] values = GameAchievement.values();
		ArrayList<GameAchievement> dirty = new ArrayList<GameAchievement>();

		for (GameAchievement achievement : values) {
			if (achievement.isDirty())
				dirty.add(achievement);
		}

		return dirty;
	}

	/**
	 * Precondition is that {@link #loadAchievements(AchievementListCallback)}
	 * has been called and has completed its task.
	 * 
	 * @return a list of GameAchievements that are not unlocked, but now
	 *         satisfy all their conditions to be unlocked
	 */
	public static ArrayList<GameAchievement> getCompletableAchievements() {
		GameAchievement[] values = GameAchievement.values();
		ArrayList<GameAchievement> unlockable = new ArrayList<GameAchievement>();

		for (GameAchievement achievement : values) {
			if (achievement.isUnlockable())
				unlockable.add(achievement);
		}

		return unlockable;
	}

	private static Achievement findAchievement(
	        AchievementBuffer buffer,
	        GameAchievement achievement) {
		
		Achievement result = null;
		Iterator<Achievement> iterator = buffer.iterator();
		while (iterator.hasNext()) {
			Achievement candidate = iterator.next();
			if (candidate.getAchievementId().equals(achievement.achievementId)) {
				result = candidate;
				break;
			}
		}
		return result;
	}

	/**
	 * Clears progress data in stored achievements and repopulates the
	 * currentProgress (incremental)/unlocked (non-incremental) fields by
	 * reading an achievement buffer.
	 */
	private static void applyBufferToAchievements(final AchievementBuffer buffer) {
		for (GameAchievement achievement : GameAchievement.values()) {
			// Fields are reset before the lookup, so an achievement missing from the buffer is
			// treated as locked with no progress.
			achievement.currentProgress = 0;
			achievement.unlocked = false;
			
			Achievement parsedAchievement = findAchievement(buffer, achievement);
			
			if (parsedAchievement != null) {
				if (achievement.incremental) {
					achievement.currentProgress = parsedAchievement.getCurrentSteps();
				} else {
					// A state of 0 is the unlocked state here. Anything else, such as revealed or
					// hidden, leaves the achievement locked.
					achievement.unlocked = parsedAchievement.getState() == 0;
				}
				achievement.remoteName = parsedAchievement.getName();
			} else {
				log.error("buffer missing ", achievement);
			}
		}
	}

	/**
	 * Loads all the achievements and then syncs them with the remote service.
	 * On success the callback, if any, receives the achievements that were
	 * unlocked by the sync.
	 */
	public static void loadAchievements(AchievementListCallback callback) {
		log.d("trying to load achievements, starting callback");
		try {
			// Passes true so the load is forced from the server. The buffer is read later on the
			// result callback.
			Games.Achievements.load(getApiClient(), true)
			  .setResultCallback(new AchievementLoadCallback(callback));
		} catch (IllegalStateException e) {
			log.warn("loadAchievements aborting ", e);
		}
	}

	/**
	 * Applies the loaded achievement buffer, marks any achievements the
	 * database shows as earned, then uploads pending progress. Signs out if
	 * the buffer cannot be read.
	 * 
	 * @see AchievementManager#loadAchievements(AchievementListCallback)
	 */
	static synchronized ArrayList<GameAchievement> applyBufferCompletions(
			final AchievementBuffer buffer) {

		// Any failure while reading the buffer signs the player out and returns an empty list, so
		// nothing is uploaded from partial data.
		try {
			applyBufferToAchievements(buffer);
		} catch (Exception e) {
			log.warn("Error reading achievement buffer in applyBufferCompletionsToAchievements, aborting read and signing out ",
					e);
			try {
				GamesSignInManager signInManager = GamesSignInManager.getInstance();
				if (signInManager != null)
					signInManager.forceSignOut();
			} catch (Exception e1) {
				log.d("Ignoring signOut error ", e1);
			}
			return new ArrayList<GameAchievement>();
		}

		// Must run after the buffer is applied, since it reads currentProgress to compute deltas.
		// If it ran earlier, the reset in applyBufferToAchievements would discard its results.
		reconcileWithDatabase();

		ArrayList<GameAchievement> uploadAllAchievements = uploadAllAchievements();
		return uploadAllAchievements;
	}

	/**
	 * Compares the data in the database with the current status of the local
	 * achievements, marking them for completion if they're satisfied.
	 */
	private static void reconcileWithDatabase() {
		// The reconciliation below covers only some achievements; the raid boss, INVINCIBLE,
		// NO_NEED_FOR_SPEED, MVP and FIND_EE entries are not derived from the database.
		if (GameAchievement.values().length > 16)
			log.error("Only 16 achievements are known to floor from database, please add the rest!");

		int totalEnemiesDefeated = 0;
		int totalSilverLooted = 0;
		int totalCastlesBeaten = 0;

		for (World world : World.getAll())
			for (Quest quest : world.getQuests())
				if (quest.isComplete()) {
					for (Battle battle : quest.battles)
						if (battle.getOpponent().type == UnitType.SkeletonKing) {
							GameAchievement.DEFEAT_A_KING.markCompleted();
							log.d("quest with a skeleton king was found complete");
						}

					int[] battleCounts = quest.getBattleCounts();
					// Index 0 of the battle counts is treated as the silver looted by the quest.
					if (battleCounts != null)
						totalSilverLooted += battleCounts[0];
					else
						log.warn("Completed quest ", quest,
								" was not initalized...huh?");

					// Each victory counts every battle in the quest. Example: 3 victories on a
					// 4-battle quest add 12.
					totalEnemiesDefeated += quest.getVictories()
							* quest.battles.size();

					totalCastlesBeaten += quest.getVictories();
				}

		int enemies10Progress = GameAchievement.KILL_10_ENEMIES.currentProgress
				+ GameAchievement.KILL_10_ENEMIES.pendingIncrement;
		int enemies100Progress = GameAchievement.KILL_100_ENEMIES.currentProgress
				+ GameAchievement.KILL_100_ENEMIES.pendingIncrement;
		int enemies500Progress = GameAchievement.KILL_500_ENEMIES.currentProgress
				+ GameAchievement.KILL_500_ENEMIES.pendingIncrement;
		log.d("at least ", totalEnemiesDefeated,
				" enemies must have been defeated to get to current location");
		// Takes the largest of the three tiers' local totals and the database total, so no tier
		// ends up behind another or behind saved game state. Example: tiers at 8, 8 and 5 with a
		// database total of 12 give 12, so the pending increments become 12 minus each tier's
		// uploaded progress.
		int enemiesDefeated = StringUtil.maxOf(enemies10Progress, enemies100Progress,
				enemies500Progress, totalEnemiesDefeated);
		log.d("highest minimum enemies defeated found from achievements, database, and client is: ",
				enemiesDefeated);
		// The pending increment is overwritten rather than added to, because enemiesDefeated
		// already includes any pending steps. It stays at zero or above, since the maximum is
		// never below currentProgress plus a non-negative pending value.
		GameAchievement.KILL_10_ENEMIES.pendingIncrement = enemiesDefeated
				- GameAchievement.KILL_10_ENEMIES.currentProgress;
		GameAchievement.KILL_100_ENEMIES.pendingIncrement = enemiesDefeated
				- GameAchievement.KILL_100_ENEMIES.currentProgress;
		GameAchievement.KILL_500_ENEMIES.pendingIncrement = enemiesDefeated
				- GameAchievement.KILL_500_ENEMIES.currentProgress;

		log.d("at least ", totalSilverLooted,
				" silver must have been looted to get to current location");
		int silver25Progress = GameAchievement.LOOT_25_SILVER.currentProgress
				+ GameAchievement.LOOT_25_SILVER.pendingIncrement;
		int silver100Progress = GameAchievement.LOOT_100_SILVER.currentProgress
				+ GameAchievement.LOOT_100_SILVER.pendingIncrement;
		int silver1000Progress = GameAchievement.LOOT_1000_SILVER.currentProgress
				+ GameAchievement.LOOT_1000_SILVER.pendingIncrement;
		int silverLooted = StringUtil.maxOf(silver25Progress, silver100Progress,
				silver1000Progress, totalSilverLooted);
		log.d("highest minimum silver looted found from achievements, database, and client is: ",
				silverLooted);
		GameAchievement.LOOT_25_SILVER.pendingIncrement = silverLooted
				- GameAchievement.LOOT_25_SILVER.currentProgress;
		GameAchievement.LOOT_100_SILVER.pendingIncrement = silverLooted
				- GameAchievement.LOOT_100_SILVER.currentProgress;
		GameAchievement.LOOT_1000_SILVER.pendingIncrement = silverLooted
				- GameAchievement.LOOT_1000_SILVER.currentProgress;

		log.d("at least ", totalCastlesBeaten,
				" castles must have been beaten to get to current location");
		int castles25Progress = GameAchievement.VICTORY_25_CASTLES.currentProgress
				+ GameAchievement.VICTORY_25_CASTLES.pendingIncrement;
		int castles100Progress = GameAchievement.VICTORY_100_CASTLES.currentProgress
				+ GameAchievement.VICTORY_100_CASTLES.pendingIncrement;
		int castlesBeaten = StringUtil.maxOf(castles25Progress, castles100Progress,
				totalCastlesBeaten);
		log.d("highest minimum castles beaten found from achievements, database, and client is: ",
				castlesBeaten);
		GameAchievement.VICTORY_25_CASTLES.pendingIncrement = castlesBeaten
				- GameAchievement.VICTORY_25_CASTLES.currentProgress;
		GameAchievement.VICTORY_100_CASTLES.pendingIncrement = castlesBeaten
				- GameAchievement.VICTORY_100_CASTLES.currentProgress;

		int totalGemsUsed = 0;
		for (Gem gem : Gem.getGems())
			totalGemsUsed += gem.getTotalUsed();
		log.d("database says ", totalGemsUsed, " total gems have been used");
		int max = StringUtil.maxOf(GameAchievement.USE_10_GEMS.currentProgress
				+ GameAchievement.USE_10_GEMS.pendingIncrement, totalGemsUsed);
		log.d("highest minimum total gems used found from achievements, database, and client is: ",
				max);
		GameAchievement.USE_10_GEMS.pendingIncrement = max
				- GameAchievement.USE_10_GEMS.currentProgress;

		// Five collected items count as the full sword set.
		if (ItemIds.getActiveSwords().size() >= 5) {
			GameAchievement.COLLECT_ALL_SWORDS.markCompleted();
			log.d("database says user has collected all 5 swords");
		}

		for (ItemIds swordType : ItemIds.getAllSwords2())
			if (swordType.isOnCooldown()) {
				GameAchievement.UPGRADE_A_SWORD.markCompleted();
				log.d("database says user has upgraded sword ", swordType);
			}

		List<Quest> questList = World.getDefault().getQuests();
		// Only the default world's last quest is checked. An empty quest list would throw here.
		if (questList.get(questList.size() - 1).isComplete()) {
			GameAchievement.VICTORY_ALL_CASTLES.markCompleted();
			log.d("database says user has completed all castles");
		}
	}

	/**
	 * Called whenever global enemies slain might increase
	 */
	public static void addEnemiesKilled(int numberToAdd) {
		GameAchievement.KILL_10_ENEMIES.addIncrement(numberToAdd);
		GameAchievement.KILL_100_ENEMIES.addIncrement(numberToAdd);
		GameAchievement.KILL_500_ENEMIES.addIncrement(numberToAdd);
	}

	/**
	 * Called whenever silver might be added to the total
	 */
	public static void addSilverLooted(int numberToLoot) {
		GameAchievement.LOOT_25_SILVER.addIncrement(numberToLoot);
		GameAchievement.LOOT_100_SILVER.addIncrement(numberToLoot);
		GameAchievement.LOOT_1000_SILVER.addIncrement(numberToLoot);
	}

	/**
	 * Called whenever castles beaten might increase
	 */
	public static void addCastlesBeaten(int numberBeaten) {
		GameAchievement.VICTORY_25_CASTLES.addIncrement(numberBeaten);
		GameAchievement.VICTORY_100_CASTLES.addIncrement(numberBeaten);
	}

	/**
	 * Called whenever a raid boss is defeated
	 */
	public static void addRaidBossesDefeated(final int numberDefeated) {
		GameAchievement.KILL_10_RAIDBOSSES.addIncrement(numberDefeated);
		GameAchievement.KILL_50_RAIDBOSSES.addIncrement(numberDefeated);
		GameAchievement.KILL_250_RAIDBOSSES.addIncrement(numberDefeated);
	}

	/**
	 * Marks the MVP raid boss achievements whose level threshold (20, 30) the
	 * given value reaches
	 */
	public static void unlockMvpRaidBossAchievements(final int delta) {
		// Both thresholds are checked independently, so a value of 30 or more marks both
		// achievements.
		if (delta >= 20) {
			GameAchievement.MVP_L20_RAIDBOSS.markCompleted();
		}
		if (delta >= 30) {
			GameAchievement.MVP_L30_RAIDBOSS.markCompleted();
		}
	}
}
