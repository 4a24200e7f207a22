package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemClock;

import com.garvinex.swords.SwApplication;

import java.util.ArrayList;
import java.util.Date;

/**  Data store in one db row per day since install. */
public class LifetimeStats extends DbTable
{
	/**
	 * Package-visible because LifetimeTotals uses this logger for its own checks.
	 */
	static Logger log = new Logger(LifetimeStats.class);

	/**
	 * Key column. addToToday looks up the row whose value equals the current day index, so there
	 * is one row per day.
	 */
	static Column daysSinceInstallColumn = new Column("daysSinceInstall", ColumnType.INTEGER,	0);
	static Column sigColumn 			= new Column("sig",				ColumnType.INTEGER, 1);
	static Column dateColumn 			= new Column("date",			ColumnType.TEXT, 	2);
	static Column playSecondsColumn		= new Column("playSeconds",		ColumnType.INTEGER, 3);
	static Column silverSpentColumn		= new Column("silverSpent",		ColumnType.INTEGER, 4);
	static Column goldSpentColumn		= new Column("goldSpent",		ColumnType.INTEGER, 5);
	static Column silverPurchasedColumn = new Column("silverPurchased",	ColumnType.INTEGER, 6);
	static Column goldPurchasedColumn	= new Column("goldPurchased",	ColumnType.INTEGER, 7);
	static Column socialSharesColumn	= new Column("socialShares",	ColumnType.INTEGER, 8);
	static Column victoriesColumn		= new Column("nVictories",		ColumnType.INTEGER, 9);
	static Column defeatsColumn			= new Column("nDefeats",		ColumnType.INTEGER, 10);
	static Column maxQuestDoneColumn	= new Column("maxQuestDone",	ColumnType.INTEGER, 11);

	private static Column[] columns =
		{
				daysSinceInstallColumn, sigColumn, dateColumn, playSecondsColumn, silverSpentColumn, goldSpentColumn,
				silverPurchasedColumn, goldPurchasedColumn, socialSharesColumn, victoriesColumn,
				defeatsColumn, maxQuestDoneColumn
		};

	@Override protected Row readRow(Cursor c) { return readDayStats(c); }
	@Override protected Column[] getColumns() { return columns; }
	@Override protected String getName() { return "dayStats"; }

	/*  Counters
	 */

	public static int currentDayIndex()
	{
		long installTime = SwApplication.getFirstInstallTime();
		long installInterval = System.currentTimeMillis() - installTime;
		// If the current time is earlier than the install time, the result is clamped to day 0
		// rather than going negative.
		if(installInterval < 0) installInterval = 0;

		// Days are elapsed 24-hour blocks since install, not calendar days. Example: 90,000,000 ms
		// / 86,400,000 = 1.04, which gives day 1.
		return (int)Math.floor((double)installInterval / (1000 * 60 * 60 * 24));
	}

	private static String todayDateString()
	{
		// This is the Pacific calendar date, which can roll over at a different moment than the
		// day index. A row keeps the date of its last update.
		return StringUtil.createPacificDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static void bumpDailyStat(String eventName, int value)
	{
		int dayIndex = currentDayIndex();
		// Example: day 7 becomes "day_007".
		String dimension = StringUtil.format("day_%03d", dayIndex);
		Analytics.setDimension(1, dimension);
		Analytics.trackEvent("Daily", eventName, dimension, value);
	}

	private static int currentMaxQuestDone()
	{
		// World must be initialized first. addToToday checks this before calling.
		log.assertTrue(World.isInitialized(), "getMaxQuestDone before SwDbMap init");
		return World.getHighestOrder();
	}

	public static void addPlaySeconds(int seconds)
	{
		bumpDailyStat("DS_PlaySeconds", seconds);
		addToToday(seconds, 0, 0, 0, 0, 0, 0, 0);
	}

	public static void addSpent(int silverSpent, int goldSpent)
	{
		// Zero amounts skip the analytics event. addToToday still runs, which refreshes the row's
		// date and maxQuestDone.
		if(silverSpent != 0) bumpDailyStat("DS_SilverSpent", silverSpent);
		if(goldSpent != 0) bumpDailyStat("DS_GoldSpent", goldSpent);
		addToToday(0, silverSpent, goldSpent, 0, 0, 0, 0, 0);
	}

	public static void addPurchased(int silverPurchased, int goldPurchased)
	{
		if(silverPurchased != 0) bumpDailyStat("DS_SilverPurchased", silverPurchased);
		if(goldPurchased != 0) bumpDailyStat("DS_GoldPurchased", goldPurchased);
		addToToday(0, 0, 0, silverPurchased, goldPurchased, 0, 0, 0);
	}

	public static void addSocialShares(int shares)
	{
		bumpDailyStat("DS_SocialShares", shares);
		addToToday(0, 0, 0, 0, 0, shares, 0, 0);
	}

	public static void recordVictory()
	{
		bumpDailyStat("DS_Victory", 1);
		addToToday(0, 0, 0, 0, 0, 0, 1, 0);
	}

	public static void recordDefeat()
	{
		bumpDailyStat("DS_Defeat", 1);
		addToToday(0, 0, 0, 0, 0, 0, 0, 1);
	}

	public static LifetimeTotals aggregateTotals()
	{
		LifetimeStats table = new Database().getMetaTable();

		// The result carries day index 0 and a null date, so saveDayStats would refuse it.
		LifetimeTotals lifetime = new LifetimeTotals(0, null /*date*/,
				0 /*playSeconds*/, 0 /*silverSpent*/, 0 /*goldSpent*/,
				0 /*silverPurchased*/, 0 /*goldPurchased*/,
				0 /*socialShares*/, 0 /*victories*/, 0 /*defeats*/,
				0 /*maxQuestDone*/);

		ArrayList<LifetimeTotals> list = table.loadAll();

		for(LifetimeTotals day : list)
		{
			// maxQuestDone is the highest value seen on any day. All the other counters are summed
			// in int.
			lifetime.maxQuestDone = Math.max(lifetime.maxQuestDone, day.maxQuestDone);

			lifetime.playSeconds += day.playSeconds;
			lifetime.silverSpent += day.silverSpent;
			lifetime.goldSpent += day.goldSpent;
			lifetime.silverPurchased += day.silverPurchased;
			lifetime.goldPurchased += day.goldPurchased;
			lifetime.socialShares += day.socialShares;
			lifetime.victories += day.victories;
			lifetime.defeats += day.defeats;
		}

		return lifetime;
	}

	/**  Pass zero on a column to leave unchanged
	 */

	private static boolean addToToday(
			int playSeconds,
			int silverSpent, int goldSpent,
			int silverPurchased, int goldPurchased, int socialShares,
			int victories, int defeats)
	{
		SystemClock.uptimeMillis();
		boolean result = true;

		// When World is not initialized, nothing is stored. The caller has already sent its
		// analytics event, so analytics and the table can differ.
		if(World.isInitialized() == false)
		{
			log.info("ti6");
			result = false;
		}
		else
		{
			Database db = new Database();
			LifetimeStats table = db.getMetaTable();

			int dayIndex = currentDayIndex();
			String date = todayDateString();
			int maxQuestDone = currentMaxQuestDone();

			// The read, increment and replace run in one transaction so the added values apply to
			// the row just read.
			db.beginTransaction();
			Cursor c = null;
			try
			{
				c = db.query(table.getTableId(), table.getColumnNames(),
						daysSinceInstallColumn.name + "=?" /*selection*/,
						new String[]{ Integer.toString(dayIndex) } /*selectionArgs*/,
						null /*groupBy*/, null /*having*/, null /*orderBy*/, null /*limit*/);

				// Finding more than one row for a single day index is fatal.
				if(c.getCount() > 1)
					throw new FatalException("cursor getCount() " + c.getCount());

				LifetimeTotals update;
				// If no row exists, or the stored row fails checkRow, a new row holding only this
				// call's amounts is written in its place.
				if(c.moveToNext() == false || (update = table.readDayStats(c)) == null)
				{
					update = new LifetimeTotals(dayIndex, date /*date*/,
							playSeconds, silverSpent, goldSpent,
							silverPurchased, goldPurchased, socialShares,
							victories, defeats, maxQuestDone);
				}
				else
				{
					update.date = date;

					// This is overwritten with the current value, not added.
					update.maxQuestDone = maxQuestDone;

					update.playSeconds += playSeconds;
					update.silverSpent += silverSpent;
					update.goldSpent += goldSpent;
					update.silverPurchased += silverPurchased;
					update.goldPurchased += goldPurchased;
					update.socialShares += socialShares;
					update.victories += victories;
					update.defeats += defeats;
				}

				table.saveDayStats(update);
				db.setTransactionSuccessful();
			}
			finally
			{
				if(c != null) c.close();
				// Without setTransactionSuccessful, for example after an exception, ending the
				// transaction rolls it back.
				db.endTransaction();
			}

			SystemClock.uptimeMillis();
		}

		return result;
	}

	/*  Table ops
	 */

	private void saveDayStats(LifetimeTotals update)
	{
		// A null date would trip the assertion in LifetimeTotals.getTypeName.
		if(update.date == null)
			log.fail("ti5");
		else
		{
			ContentValues values = update.buildValues();
			log.debug("update ", update.toLogString());

			// Replace, not insert, because a row for this day may already exist.
			long insertResult = db.replaceOrThrow(getTableId(), null, values);

			if(insertResult != -1)
				log.info("ti0 ", update);
			else
				log.fatal("ti1", update);
		}
	}

	protected LifetimeTotals readDayStats(Cursor c)
	{
		return (LifetimeTotals)checkRow(log, new LifetimeTotals(c), c, sigColumn);
	}

	/*  List load
	 */

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<LifetimeTotals> loadAll() { return (ArrayList<LifetimeTotals>)super.loadAll(); }

	/**
	 * Writes a version header line, then one line per stored day in loadAll order.
	 */
	public String exportCsv()
	{
		StringBuilder csv = new StringBuilder(500);

		// Header
		csv.append("# DS v" + LifetimeTotals.csvVersion() + "\n");

		for(LifetimeTotals totals : loadAll())
		{
			csv.append(totals.toCsvLine());
		}

		return csv.toString();
	}
}
