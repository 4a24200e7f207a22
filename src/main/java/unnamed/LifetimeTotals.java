/*
 * Holds one day's stats row, built either from values or from a cursor using the column indexes
 * that LifetimeStats defines. dayIndex is fixed; every other field is mutable, so addToToday can
 * add to a loaded row before saving it. buildValues writes each field plus a sig from getTypeHash.
 * The same fields feed getTypeName, toCsvLine and toLogString.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public class LifetimeTotals extends Row
{
	public final int dayIndex;
	/**
	 * Null on the zero totals that aggregateTotals builds. saveDayStats refuses to write a row
	 * whose date is null.
	 */
	public String date;

	public int playSeconds;

	public int silverSpent;
	public int goldSpent;
	public int silverPurchased;
	public int goldPurchased;
	public int socialShares;
	public int victories;
	public int defeats;

	/**
	 * Replaced with the current value on each update, and taken as a maximum rather than a sum in
	 * aggregateTotals.
	 */
	public int maxQuestDone;

	LifetimeTotals(int dayIndex, String date,
			int playSeconds, int silverSpent, int goldSpent,
			int silverPurchased, int goldPurchased,
			int socialShares, int victories, int defeats, int maxQuestDone)
	{
		this.dayIndex = dayIndex;
		this.date = date;

		this.playSeconds = playSeconds;

		this.silverSpent = silverSpent;
		this.goldSpent = goldSpent;
		this.silverPurchased = silverPurchased;
		this.goldPurchased = goldPurchased;
		this.socialShares = socialShares;
		this.victories = victories;
		this.defeats = defeats;

		this.maxQuestDone = maxQuestDone;
	}

	LifetimeTotals(Cursor c)
	{
		dayIndex = c.getInt(LifetimeStats.daysSinceInstallColumn.index);
		date = c.getString(LifetimeStats.dateColumn.index);

		playSeconds = c.getInt(LifetimeStats.playSecondsColumn.index);

		silverSpent = c.getInt(LifetimeStats.silverSpentColumn.index);
		goldSpent = c.getInt(LifetimeStats.goldSpentColumn.index);
		silverPurchased = c.getInt(LifetimeStats.silverPurchasedColumn.index);
		goldPurchased = c.getInt(LifetimeStats.goldPurchasedColumn.index);
		socialShares = c.getInt(LifetimeStats.socialSharesColumn.index);
		victories = c.getInt(LifetimeStats.victoriesColumn.index);
		defeats = c.getInt(LifetimeStats.defeatsColumn.index);

		maxQuestDone = c.getInt(LifetimeStats.maxQuestDoneColumn.index);
	}

	/*  Database write
	 */

	@Override
	public ContentValues buildValues()
	{
		ContentValues values = new ContentValues();

		values.put(LifetimeStats.daysSinceInstallColumn.name, dayIndex);
		values.put(LifetimeStats.dateColumn.name, date);
		values.put(LifetimeStats.playSecondsColumn.name, playSeconds);
		values.put(LifetimeStats.silverSpentColumn.name, silverSpent);
		values.put(LifetimeStats.goldSpentColumn.name, goldSpent);
		values.put(LifetimeStats.silverPurchasedColumn.name, silverPurchased);
		values.put(LifetimeStats.goldPurchasedColumn.name, goldPurchased);
		values.put(LifetimeStats.socialSharesColumn.name, socialShares);
		values.put(LifetimeStats.victoriesColumn.name, victories);
		values.put(LifetimeStats.defeatsColumn.name, defeats);
		values.put(LifetimeStats.maxQuestDoneColumn.name, maxQuestDone);

		int hash = getTypeHash();
		values.put(LifetimeStats.sigColumn.name, hash);

		return values;
	}

	/*  File write
	 */

	static int csvVersion()
	{
		// Printed in the CSV header, which reads "# DS v2".
		return 2;
	}

	final String toCsvLine()
	{
		// Eleven comma-separated fields in the same order as the stored columns minus sig, with
		// the date in double quotes and a trailing newline. For example, day 3 with a date and
		// zero counters gives 3,"<date>",0,0,0,0,0,0,0,0,0.
		return StringUtil.format(
				"%d,\"%s\",%d,%d,%d,%d,%d,%d,%d,%d,%d\n",
				dayIndex, date, playSeconds,
				silverSpent, goldSpent,
				silverPurchased, goldPurchased, socialShares,
				victories, defeats, maxQuestDone);
	}

	@Override
	protected String getTypeName()
	{
		// A null date is reported through the logger before the fields are joined; both
		// constructors can leave date null.
		LifetimeStats.log.assertNotNull(date, "date not set");

		return StringUtil.joinWithBars(
				dayIndex, date, playSeconds, silverSpent, goldSpent,
				silverPurchased, goldPurchased, socialShares,
				victories, defeats, maxQuestDone);
	}

	@Override
	public String toString()
	{
		return super.toString();
	}

	final String toLogString()
	{
		// Prints the date last, after all the counters.
		return StringUtil.format(
				"Day %d: %d s, spent %ds %dg purchased %ds %dg, %d shares, V %d D %d maxQD %d %s",
				dayIndex, playSeconds, silverSpent, goldSpent,
				silverPurchased, goldPurchased, socialShares, victories,
				defeats, maxQuestDone, date);
	}
}
