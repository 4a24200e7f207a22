/*
 * Runs startup checks: once per process it caps stored consumable counts when the saved totals
 * exceed large limits, then compares the version tied to the current rsi with the last recorded
 * one and, if that one is behind, records the new version on a background thread. Test accounts
 * that are already up to date get tighter caps on every call. The remaining methods only write
 * debug logs of quests, items, purchases and player totals.
 */
package unnamed;

import com.garvinex.common.json.SwServerUser;

import java.util.concurrent.atomic.AtomicBoolean;

/** Startup checks that cap inflated consumable counts, and debug logging of game state. */
public class SwsService {

	static final Logger log = new Logger(SwsService.class);
	
	/**
	 * Nothing here ever clears it, so runAsync starts at most one thread per process, whatever the
	 * task.
	 */
	static final AtomicBoolean scheduled = new AtomicBoolean(false);
	
	/**
	 * Set only after the first trim completes, so a trim that throws is tried again on the next
	 * call.
	 */
	private static boolean initialized = false;

	/** Check for items that should be sent when connected. */
	public static void checkDetails()
	{
		cleanupOnce();
		try {			
			final String rsi = GameSettings.getRsi();
			if (rsi != null)
			{
				final int version = AccountIds.getVersion(rsi);
				final int nUploaded = PrefKey.DETAIL_LAST_SUCCESSFUL.getInt(0);
				// Example: version 5 with 3 stored starts the updater, which stores 5, so later
				// calls take the test-account branch.
				if (nUploaded < version)
				{
					// trigger upload
					final SwServerUser swu = MessageFilter.getCurrentUser();
					String name = "trigger " + (swu != null ? (swu.getAccountId() + " " + swu.getScreenName()) : "(unknown)");
					// runAsync ignores this after its first call in the process, even if the
					// stored value is still behind.
					runAsync(name, new DetailSuccessUpdater(version));
				}
				else if (AccountIds.isTest(rsi))
				{
					// Test accounts are capped at 2,000 and 20,000, far below the 50,000 and
					// 500,000 used by cleanupOnce.
					trimDatabase(2000, 20000);
				}
			}
		} catch (Exception e) {
			// Shouldn't cause app to fail if service or anything else fails.
			log.errorSilent("sws cs failed ", e);
		}
	}

	/** Remove large amounts of consumables.  Done only once, */
	private static void cleanupOnce()
	{
		if (initialized) return;
		trimDatabase(50_000, 500_000);
		initialized = true;
	}

	/** Cap large amounts of gold, silver and gems. */
	private static void trimDatabase(final int maxPotions, final int maxGems)
	{
		final UserSwordState swordState = UserSwordState.getInstance();
		// When both saved counts are within the limits, no database is opened; otherwise each
		// counter is checked against its own limit inside one transaction.
		if (swordState.getSavedCountA() <= maxPotions && swordState.getSavedCountB() <= maxGems) return;

		Database database = new Database();
		database.beginTransaction();
		try
		{
			// fix crazy consumables
			VersionRecord version = database.getCounterTable().getGoldItem();
			// Example: 60,000 available gold with a limit of 50,000 becomes 100 awarded with
			// purchase and use counts zeroed; the second test leaves counts of 100 or less alone
			// even under a smaller limit.
			if (version.availableCount() > maxPotions && version.availableCount() > 100)
			{
				log.debug("sws fxg ", version.availableCount(), " ", maxPotions);
				version.nAwarded = 100;
				version.nPurchased = 0;
				version.nUsedAwarded = 0;
				version.nUsedPurchased = 0;
				database.getCounterTable().saveItem(version);
			}
	
			version = database.getCounterTable().getSilverItem();
			if (version.availableCount() > maxGems && version.availableCount() > 500)
			{
				log.debug("sws fxs ", version.availableCount(), " ", maxGems);
				version.nAwarded = 500;
				version.nPurchased = 0;
				version.nUsedAwarded = 0;
				version.nUsedPurchased = 0;
				database.getCounterTable().saveItem(version);
			}
			
			// fix crazy gems
			for (Gem gem : Gem.getGems())
			{
				// Each gem is brought down to 2 available, so 7 available consumes 5.
				version = database.getCounterTable().findItem(gem);
				if (version.availableCount() > 2)
				{
					log.debug("sws fxg ", gem.getId(), " ", version.availableCount());
					version.consume(version.availableCount() - 2);
					database.getCounterTable().saveItem(version);
				}				
			}
			// Skipped if any save throws, leaving the transaction unmarked when endTransaction
			// runs.
			database.setTransactionSuccessful();
		} finally
		{
			database.endTransaction();
			// The sword state is refreshed and the new totals logged even when the trim failed.
			swordState.refresh();
			
			log.logStackAndNotify("sws fx g ", swordState.getSavedCountA(), " s ", swordState.getSavedCountB());
		}
	}
	
	/** Run a task on a new thread, at most once. */ 
	public static void runAsync(String name, Runnable runnable)
	{
		// The flag is set atomically before the thread starts, so two concurrent callers cannot
		// both start one.
		if (scheduled.getAndSet(true)) return;
		new Thread(new SwsTask(name, runnable)).start();
	}
	
	static void logPermission()
	{
		log.debug("sws TP ", StringUtil.isRestrictedRegion());
	}
	
	static void logQuests()
	{
		for (Quest q : World.getDefault().getQuests())
		{
			if (q.isLocked()) continue;
			
			log.debug("sws quest: ", q);
		}
	}

	static void logCounts()
	{
		log.debug("sws nQ ", Quest.getLifetimeQuestCount(), 
				" nRS ", RaidQuest.getLifetimeNScouted(), 
				" nRJ ", RaidQuest.getLifetimeNJoined());
	}
	
	static void logExperience()
	{
		for (ItemIds item : ItemIds.getAllSwords2())
		{
			if (item.isBasicSword() && ! item.hasAny()) continue;
			
			log.debug("sws ", item.getId(), 
					" XP ", item.getXp(),
					" L ", item.getLevel(),
					" upgrade ", item.getBonusCount(), 
					" VC ", item.getVictoryCredit()
					);			
		}
	}

	static void logItems()
	{
		for (Gem item : Gem.getGems())
		{
			if (! item.isVisible()) continue;
			log.debug("sws ", item.getId(), " ",
					item.getName(),
					" nA ", item.getExtra(),
					" + nP ", item.getCount(),
					" - nU ", item.getTotalUsed(),
					" = ", item.getCount()
					);
		}
	}

	static void logTrades()
	{
		for (Consumable item : Consumable.getAllPotions())
		{
			if (! item.isVisible()) continue;
			log.debug("sws ", item.getId(), " ",
					item.getName(),
					" nA ", item.getExtra(),
					" + nP ", item.getCount(),
					" - nU ", item.getTotalUsed(),
					" = ", item.getCount()
					);
		}
	}

	static void logSkills()
	{
		CombatEnergy item = CombatEnergy.getInstance();
		log.debug("sws ", item.getId(), " ",
				item.getName(),
				" nA ", item.getExtra(),
				" + nP ", item.getCount(),
				" - nU ", item.getTotalUsed()
				);
		NetworkTime networkTime = NtpClock.getNetworkTime();
		// The unused count needs network time, so it is logged only when NtpClock has one.
		if (networkTime != null)
		{
			log.debug("sws ", item.getId(), " ", item.getName(), " nUnused ", item.getNUnusedAt(networkTime));
		}
	}

	static void logPlayerStats()
	{
		int[] history = new Database().getTrackTable().getTotalCounts();
		// Reads the first two totals from the track table, so the array must hold at least two
		// entries.
		log.debug("sws p G ", history[0], " S ", history[1]);
		UserSwordState state = UserSwordState.getInstance();
		log.debug("sws h G ", state.getSavedCountA(), " S ", state.getSavedCountB());
	}

	static void logPurchases()
	{
		for (PurchaseRow row : new Database().getTrackTable().loadAll())
		{
			log.debug("sws pr ", row.productId, " ", row.purchaseId, " s ", row.state, " G ", row.getNGold(), " S ", row.getNSilver(), " ", row.verify);
		}
	}
}
