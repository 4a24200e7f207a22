/*
 * Stores per-item counters in the items table, one row per item key, kept as base64 text in _id.
 * saveItem rebuilds a VersionRecord from the update, checks the two currency rows against a range,
 * and replaces the row. findItem looks a key up and returns a level-1 default record when nothing
 * is read. The two static reset methods add the later columns to an existing items table, which
 * they find by name in a table list.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ItemTable extends DbTable 
{
	static Logger log = new Logger(ItemTable.class);

	static Column itemKeyColumn   		= new Column("_id", 				ColumnType.TEXT,	0);
	static Column sigColumn 			= new Column("sig", 				ColumnType.INTEGER, 1);
	static Column nPurchasedColumn		= new Column("nPurchased",			ColumnType.INTEGER,	2);
	static Column nAwardedColumn		= new Column("nAwarded",			ColumnType.INTEGER,	3);
	static Column nUsedPurchasedColumn	= new Column("nUsedPurchased",		ColumnType.INTEGER,	4);
	static Column nUsedAwardedColumn	= new Column("nUsedAwarded",		ColumnType.INTEGER,	5);
	static Column levelColumn			= new Column("level",				ColumnType.INTEGER,	6);
	static Column cooldownCountColumn	= new Column("cooldownCount",		ColumnType.INTEGER,	7);
	static Column customEffectColumn	= new Column("customEffect",		ColumnType.INTEGER, 8);
	static Column customCooldownRColumn	= new Column("customCooldownR",	 	ColumnType.INTEGER, 9);
	static Column xInt2Column			= new Column("xInt2",				ColumnType.INTEGER, 10);
	/**
	 * xp, customName and tStartRegen take an extra fourth argument; these are the columns that
	 * resetXpAndName and resetRegenStart add with addColumn.
	 */
	static Column xpColumn				= new Column("xp",				 	ColumnType.INTEGER, 11, 35);
	static Column customNameColumn		= new Column("customName",	 		ColumnType.TEXT,	 12, 35);
	static Column tStartRegenColumn		= new Column("tStartRegen",	 		ColumnType.INTEGER,	 13, 37);

	private static Column[] columns = 
		{
			itemKeyColumn, sigColumn, 
			nPurchasedColumn, nAwardedColumn, nUsedPurchasedColumn, nUsedAwardedColumn, 
			levelColumn, cooldownCountColumn, 
			customEffectColumn, customCooldownRColumn,
			xInt2Column,
			xpColumn, customNameColumn, tStartRegenColumn
		};
	
	private static String tableName = "items";

	@Override protected Row readRow(Cursor c) { return readItem(c); }
	@Override protected Column[] getColumns() { return columns; }
	@Override protected String getName() { return tableName; }

	public static void resetXpAndName(SQLiteDatabase db, DbTable[] tables)
	{
		ItemTable table = (ItemTable)findTable(tables, tableName);
		if(table == null)
			log.fatal("not found");

		table.addColumn(db, xpColumn, "0");
		table.addColumn(db, customNameColumn, null);
	}

	public static void resetRegenStart(SQLiteDatabase db, DbTable[] tables)
	{
		ItemTable table = (ItemTable)findTable(tables, tableName);
		if(table == null)
			log.fatal("not found");

		table.addColumn(db, tStartRegenColumn, "0");
	}

	/*  Counters
	 */
	
	public void saveItem(VersionRecord update)
	{
		// Arguments follow the order that saveItemRow and the VersionRecord constructor declare;
		// swapping two int arguments would still compile but store counts in the wrong columns.
		saveItemRow(
			update.itemKey,
			update.nPurchased, update.nAwarded,
			update.nUsedPurchased, update.nUsedAwarded,
			update.level, update.cooldownCount,
			update.customEffect, update.customCooldownR, update.xInt2,
			update.xp, update.customName, update.tStartRegen);
	}
	
	private void saveItemRow(Uid itemKey, 
			int nPurchased, int nAwarded,
			int nUsedPurchased, int nUsedAwarded,
			int level, int cooldownCount,
			int customEffect, int customCooldownR, int xInt2,
			int xp, String customName, long tStartRegen)
	{
		// Rebuilding the record runs the constructor's no-persist check, so a no-persist key
		// throws FatalException before anything is written.
		VersionRecord item = new VersionRecord(
				itemKey, 
				nPurchased, nAwarded, nUsedPurchased, nUsedAwarded,
				level, cooldownCount, customEffect, customCooldownR, xInt2, 
				xp, customName, tStartRegen);
		ContentValues values = item.buildValues();

		log.debug("ti3 ", item.toLogString());

		// Sanity check on the silver and gold currency rows
		if(GameItem.getPrimaryInstance().getId().equals(itemKey) || GameItem.getSecondaryInstance().getId().equals(itemKey))
		{
			int availableCount = item.availableCount();

			// The primary item allows up to 5000 available and the secondary up to 50000. For
			// example, nP 100, nA 20, nUP 0, nUA 130 gives -10 and is flagged.
			final int FAQ_THRESHOLD = (GameItem.getPrimaryInstance().getId().equals(itemKey))
				? 5000
				: 50000; // This is 50k, not 5k

			// The preference starts false and is set true after the first invalid save is logged,
			// so later invalid saves are not logged again. The row is written in every case.
			if((availableCount < 0 || availableCount > FAQ_THRESHOLD) && PrefKey.CURRENCY_SANITY_CHECK.readBoolean(false) == false)
			{
				log.errorSilent("invalid " + itemKey 
						+ " nP " + nPurchased + " nA " + nAwarded 
						+ " nUP " + nUsedPurchased + " nUA " + nUsedAwarded);
				
				PrefKey.CURRENCY_SANITY_CHECK.writeBoolean(true);
			}
		}

		// Replace rather than insert, so saving an existing item key overwrites the whole row.
		long insertResult = db.replaceOrThrow(getTableId(), null, values);
		
		if(insertResult != -1)
			log.info("ti0 ", item);
		else
			log.fatal("ti1", item);
	}
	
	public VersionRecord getSilverItem() { return findItem(GameItem.getSecondaryInstance()); } 
	public VersionRecord getGoldItem() { return findItem(GameItem.getPrimaryInstance()); } 
	
	/*  List load
	 */

	protected VersionRecord readItem(Cursor c) { return (VersionRecord)checkRow(log, new VersionRecord(c), c, sigColumn); }

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<VersionRecord> loadAll()
	{
		return (ArrayList<VersionRecord>)super.loadAll();
	}
	
	/**  Loads the stored row for the item, or a default row if none is stored.
	 */
	public VersionRecord findItem(GameItem item)
	{
		// The row key comes from Uid.fromList over the item's stats and is matched against _id as
		// base64 text.
		Uid itemKey = Uid.fromList(6, 0, item.getStats());

		// Matches _id exactly against the key's base64 text; only the first returned row is read.
		Cursor c = db.query(getTableId(), getColumnNames(), itemKeyColumn.name + "=?",
			new String[]{itemKey.toBase64()}, null /*groupBy*/, null /*having*/, null /*orderBy*/, null /*limit*/);

		VersionRecord result = null;

		try
		{
			if(c.moveToNext())
				result = readItem(c);
		
			// A missing row, or a null from readItem, yields a default with every counter 0, level
			// 1 and a null name. It is not written here.
			if(result == null)
				result = new VersionRecord(itemKey, 0, 0, 0, 0, 1 /*level*/, 0, 0, 0, 0, 0, null, 0);
		}
		finally
		{
			if(c != null) c.close();
		}
	
		return result;
	}

}
