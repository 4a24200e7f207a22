/*
 * Defines the awards table schema and its insert and load paths. Award reads and writes its fields
 * through these Column objects, which carry a name, a type and a cursor index. insertAward2 builds
 * an Award, turns it into ContentValues with its sig and inserts it. Loaded rows pass through
 * checkRow against sigColumn before they are returned.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class AwardTable extends DbTable
{
	private static Logger log = new Logger(AwardTable.class);

	/**
	 * The third argument is the cursor index, which matches the column's position in the columns
	 * array below.
	 */
	static Column idColumn			= new Column("_id",				ColumnType.INTEGER,	0);
	static Column saltColumn 		= new Column("salt",			ColumnType.INTEGER,	1);
	static Column sigColumn 		= new Column("sig",				ColumnType.INTEGER,	2);
	/**
	 * Stored under the name "type", but it holds the AwardSource ordinal.
	 */
	static Column sourceColumn		= new Column("type",			ColumnType.INTEGER,	3);
	static Column silverColumn		= new Column("silver",			ColumnType.INTEGER,	4);
	static Column goldColumn		= new Column("gold",			ColumnType.INTEGER, 5);
	static Column itemIdColumn		= new Column("itemId",			ColumnType.TEXT,	6);
	static Column itemCountColumn	= new Column("itemCount",		ColumnType.INTEGER, 7);
	static Column itemLevelColumn	= new Column("itemLevel",		ColumnType.INTEGER, 8);
	static Column timeColumn		= new Column("time",			ColumnType.INTEGER, 9);

	private static Column[] columns =
		{
				idColumn, saltColumn, sigColumn, sourceColumn, silverColumn, goldColumn,
				itemIdColumn, itemCountColumn, itemLevelColumn, timeColumn
		};

	@Override protected Row readRow(Cursor c) { return readAward(c); }
	@Override protected Column[] getColumns() { return columns; }
	@Override protected String getName() { return "awards"; }

	public void insertAward2(AwardSource source, int silver, int gold, Uid itemId, int itemCount, int itemLvl, long time)
	{
		Award award = new Award(source, silver, gold, itemId, itemCount, itemLvl, time);
		ContentValues values = award.buildValues();

		// The Award carries no row id, so the table assigns _id on insert; success is logged with
		// the award and failure logged as fatal.
		long insertResult = db.insertOrThrow(getTableId(), null, values);
		if(insertResult != -1)
			log.info("insertAward() ", award);
		else
			log.fatal("insertAward() failed " + award);
	}

	/*  List load
	 */

	protected Award readAward(Cursor c) { return (Award)checkRow(log, new Award(c), c, sigColumn); }

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<Award> loadAll()
	{
		return (ArrayList<Award>)super.loadAll();
	}
}
