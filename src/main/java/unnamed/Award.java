/*
 * Holds one award row: its source, silver and gold counts, an optional item id kept as base64
 * text, an item count and level, and a time. New awards get a random salt. Rows read back take the
 * salt and every other field from the cursor, using the column indexes that AwardTable defines.
 * buildValues writes every field except the row id, then adds a sig from getTypeHash. getTypeName
 * joins the salt and the fields with bars.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public class Award extends Row
{
	/**
	 * Stays -1 for awards built from values, because buildValues never writes _id. Only rows read
	 * from a cursor carry their real id.
	 */
	private int rowId = -1;

	/**
	 * Part of the getTypeName string, so two awards with identical fields still join to different
	 * strings.
	 */
	private int salt;

	public final AwardSource source;
	public final int		silverCount;
	public final int		goldCount;
	public final String 	itemId;
	public final int 		itemCount;
	public final int 		itemLevel;

	public final long time;

	Award(AwardSource source, int silverCount, int goldCount, Uid itemId, int itemCount, int itemLevel, long time)
	{
		salt = SecureRandomSource.nextInt();
		this.source = source;
		this.silverCount = silverCount;
		this.goldCount = goldCount;
		// A null item id stays null, so the itemId column is written as null.
		this.itemId = itemId != null ? itemId.toBase64() : null;
		this.itemCount = itemCount;
		this.itemLevel = itemLevel;
		this.time = time;
	}

	Award(Cursor c)
	{
		rowId 			= c.getInt(AwardTable.idColumn.index);
		salt 			= c.getInt(AwardTable.saltColumn.index);
		// fromOrdinal returns null for an out-of-range stored type, so source can be null on rows
		// read back.
		source 			= AwardSource.fromOrdinal(c.getInt(AwardTable.sourceColumn.index));
		silverCount 	= c.getInt(AwardTable.silverColumn.index);
		goldCount 		= c.getInt(AwardTable.goldColumn.index);
		itemId 			= c.getString(AwardTable.itemIdColumn.index);
		itemCount		= c.getInt(AwardTable.itemCountColumn.index);
		itemLevel 		= c.getInt(AwardTable.itemLevelColumn.index);
		time 			= c.getLong(AwardTable.timeColumn.index);
	}

	/*  Database write
	 */

	@Override
	public ContentValues buildValues()
	{
		ContentValues values = new ContentValues();

		values.put(AwardTable.saltColumn.name, salt);
		values.put(AwardTable.sourceColumn.name, source.ordinal());
		values.put(AwardTable.silverColumn.name, silverCount);
		values.put(AwardTable.goldColumn.name, goldCount);
		values.put(AwardTable.itemIdColumn.name, itemId);
		values.put(AwardTable.itemCountColumn.name, itemCount);
		values.put(AwardTable.itemLevelColumn.name, itemLevel);
		values.put(AwardTable.timeColumn.name, time);

		int hash = getTypeHash();
		values.put(AwardTable.sigColumn.name, hash);

		return values;
	}

	@Override protected String getTypeName()
	{
		return StringUtil.joinWithBars(salt, source, silverCount, goldCount, itemId, itemCount, itemLevel, time);
	}

	@Override
	public String toString()
	{
		return "_id " + rowId + " " + source + ", silver " + silverCount + ", gold " + goldCount
				+ ", itemId " + itemId + ", itemCount " + itemCount + ", itemLevel "
				+ itemLevel + ", t " + time;
	}
}
