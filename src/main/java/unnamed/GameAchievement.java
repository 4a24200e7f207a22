package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Achievements and progress stored in {@link AchievementManager}.
 */
public enum GameAchievement {
	KILL_10_ENEMIES("CgkI2N6a64scEAIQAw", 10, "KILL_10_ENEMIES", "skeleton.jpg"),
	LOOT_25_SILVER("CgkI2N6a64scEAIQDA", 25, "LOOT_25_SILVER", "silver.jpg"),
	DEFEAT_A_KING("CgkI2N6a64scEAIQBg", 0, "DEFEAT_A_KING", "skeletonKing.jpg"),
	UPGRADE_A_SWORD("CgkI2N6a64scEAIQDQ", 0, "UPGRADE_A_SWORD", "sword.jpg"),
	LOOT_100_SILVER("CgkI2N6a64scEAIQBQ", 100, "LOOT_100_SILVER", "silver.jpg"),
	KILL_100_ENEMIES("CgkI2N6a64scEAIQBw", 100, "KILL_100_ENEMIES", "orc.jpg"),
	VICTORY_25_CASTLES("CgkI2N6a64scEAIQEA", 25, "VICTORY_25_CASTLES", "castleRainbow.jpg"),
	
	INVINCIBLE("CgkI2N6a64scEAIQBA", 0, "INVINCIBLE", "sword.jpg"),
	COLLECT_ALL_SWORDS("CgkI2N6a64scEAIQCg", 0, "COLLECT_ALL_SWORDS", "sword.jpg"),
	NO_NEED_FOR_SPEED("CgkI2N6a64scEAIQDg", 0, "NO_NEED_FOR_SPEED", "sword.jpg"),
	USE_10_GEMS("CgkI2N6a64scEAIQCw", 10, "USE_10_GEMS", "gems.jpg"),
	KILL_500_ENEMIES("CgkI2N6a64scEAIQCA", 500, "KILL_500_ENEMIES", "skeleton.jpg"),
	VICTORY_ALL_CASTLES("CgkI2N6a64scEAIQAQ", 0, "VICTORY_ALL_CASTLES", "castleBlackDeath.jpg"),
	VICTORY_100_CASTLES("CgkI2N6a64scEAIQEQ", 100, "VICTORY_100_CASTLES", "castleRainbow.jpg"),
	LOOT_1000_SILVER("CgkI2N6a64scEAIQCQ", 1000, "LOOT_1000_SILVER", "silver.jpg"),	
	KILL_10_RAIDBOSSES("CgkI2N6a64scEAIQEg", 10, "KILL_10_RAIDBOSSES", "skeleton.jpg"),
	KILL_50_RAIDBOSSES("CgkI2N6a64scEAIQEw", 50, "KILL_50_RAIDBOSSES", "orc.jpg"),
	KILL_250_RAIDBOSSES("CgkI2N6a64scEAIQFA", 250, "KILL_250_RAIDBOSSES", "skeletonKing.jpg"),
	MVP_L20_RAIDBOSS("CgkI2N6a64scEAIQFQ", 0, "MVP_L20_RAIDBOSS", "sword.jpg"),
	MVP_L30_RAIDBOSS("CgkI2N6a64scEAIQFg", 0, "MVP_L30_RAIDBOSS", "sword.jpg"),
	FIND_EE("CgkI2N6a64scEAIQDw", 0, "FIND_EE", "moo.jpg");
	/**
	 * The extra semicolon ends an empty member list after the constants and has no effect.
	 */
	;

	/**
	 * True if progress is counted in steps; if false the achievement is
	 * unlocked via {@link #completedDirectly}
	 */
	final boolean incremental;

	/**
	 * The target step number. 0 means that this is completed via the
	 * {@link #unlocked} boolean
	 */
	private final int targetSteps;

	final String label;
	final String achievementId;

	final private ResourceSource icon;					

	/** Only used if non-incremental; set when the achievement is marked for completion. */
	boolean completedDirectly;

	/** Only used if non-incremental; set when the achievement is unlocked
	 * remotely.  Checked by {@link #isUnlocked()} */
	boolean unlocked;

	/** Used for incremental achievements; steps not yet uploaded */
	int pendingIncrement;
	/** Used for incremental achievements; steps already uploaded */
	int currentProgress;
	
	private GameAchievement(String id, int steps, String label,
			String fileName) {
		achievementId = id;
		this.targetSteps = steps;
		this.unlocked = false;
		this.completedDirectly = false;

		// A step count of 0 makes the achievement non-incremental. The constructor arguments of 0
		// above therefore mark one-shot achievements.
		this.incremental = steps != 0;
		this.label = label;
		this.icon = ResourceSource.fromAssets("icons/achievements/"
				+ fileName);
	}
	
	/**
	 * Should only be called for non-incremental achievements. Marks this
	 * achievement for completion on the next sync.
	 */
	public void markCompleted() {
		AchievementManager.log.assertFalse(incremental,
				"tried to set incremental achievement ", this, " for completion directly!");
		completedDirectly = true;
	}
	
	/**
	 * Should only be called for incremental achievements. Adds to the pending
	 * increment, which is uploaded the next time achievements are synced.
	 */
	public void addIncrement(int type) {
		// Locks on the manager class so increments cannot interleave with uploadAllAchievements or
		// applyBufferCompletions, which zero or overwrite pendingIncrement.
		synchronized (AchievementManager.class) {
			AchievementManager.log.assertTrue(incremental,
					"tried to add increments to regular achievement ", this, "!");
			// A negative value is only logged by the assertion and is still added.
			AchievementManager.log.assertFalse(type < 0, "Tried to increment ", this, " by ", type, "?!?");
			pendingIncrement += type;
		}
	}
	
	final boolean isUnlocked() {
		boolean result;
		if (incremental) {
			result = currentProgress >= targetSteps;
		} else {
			result = unlocked;
		}
		return result;
	}

	/**
	 * Precondition is that
	 * {@link AchievementManager#loadAchievements(AchievementListCallback)} has
	 * been called and has completed its task.
	 * 
	 * @return whether this achievement is not unlocked and has progress that
	 *         should be uploaded on the next sync
	 */
	final boolean isDirty() {
		boolean result = false;
		if (!isUnlocked()) {
			if (incremental) {
				if (pendingIncrement > 0)
					result = true;
			} else {
				result = completedDirectly;
			}
		}
		return result;
	}

	/**
	 * Precondition is that
	 * {@link AchievementManager#loadAchievements(AchievementListCallback)} has
	 * been called and has completed its task.
	 * 
	 * @return whether this achievement is not unlocked, but now satisfies all
	 *         completion conditions
	 */
	final boolean isUnlockable() {
		boolean result = false;
		if (!isUnlocked()) {
			if (incremental) {
				// Counts pending steps as well, so an achievement is reported as unlockable before
				// its progress is uploaded.
				if (pendingIncrement + currentProgress >= targetSteps)
					result = true;
			} else {
				result = completedDirectly;
			}
		}
		return result;
	}

	public String getRemoteName() {
		return remoteName;
	}

	/**
	 * The context is not used. The callback is invoked synchronously on the calling thread.
	 */
	public void loadIcon(Context context, BitmapCallback callback) {
		Bitmap image = BitmapLoader.load(icon);
		callback.onBitmapLoaded(image);
	}
	
	/**
	 * Null until a loaded buffer contains this achievement.
	 */
	String remoteName;
	@Override
	public String toString() {
		return label;
	}
}
