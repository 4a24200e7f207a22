/*
 * Holds one item's counters: purchased and awarded counts with their used counts, level and other
 * per-item numbers, xp, an optional name and a regen start time. The value constructor rejects
 * no-persist keys, and the cursor constructor reads by ItemTable's column indexes. consume spends
 * awarded units before purchased ones, and availableCount gives what remains. buildValues writes
 * each field and a sig from getTypeHash; getTypeName builds the string the sig is computed from.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public class VersionRecord extends Row
{
	public Uid itemKey;
	public int nPurchased;
	public int nAwarded;
	public int nUsedPurchased;
	public int nUsedAwarded;
	public int level;
	public int cooldownCount;
	public int customEffect;
	public int customCooldownR;
	public int xInt2;
	public int xp;
	public String customName;

	public long tStartRegen;

	VersionRecord(Uid itemKey, 
			int nPurchased, int nAwarded,
			int nUsedPurchased, int nUsedAwarded,
			int level, int cooldownCount,
			int customEffect, int customCooldownR, int xInt2, int xp, String customName,
			long tStartRegen)
	{
		// Only the value constructor checks this; records read from a cursor skip the check.
		if(itemKey.isNoPersist())
			throw new FatalException("Cannot create db item for no-persist " + itemKey);

		this.itemKey = itemKey;
		this.nPurchased = nPurchased;
		this.nAwarded = nAwarded;
		this.nUsedPurchased = nUsedPurchased;
		this.nUsedAwarded = nUsedAwarded;
		this.level = level;
		this.cooldownCount = cooldownCount;
		this.customEffect = customEffect;
		this.customCooldownR = customCooldownR;
		this.xInt2 = xInt2;
		this.xp = xp;
		this.customName = customName;

		this.tStartRegen = tStartRegen;
	}

	VersionRecord(Cursor c)
	{
		itemKey = Uid.fromString(c.getString(ItemTable.itemKeyColumn.index));
		nPurchased = c.getInt(ItemTable.nPurchasedColumn.index);
		nAwarded = c.getInt(ItemTable.nAwardedColumn.index);
		nUsedPurchased = c.getInt(ItemTable.nUsedPurchasedColumn.index);
		nUsedAwarded = c.getInt(ItemTable.nUsedAwardedColumn.index);
		level = c.getInt(ItemTable.levelColumn.index);
		cooldownCount = c.getInt(ItemTable.cooldownCountColumn.index);
		customEffect = c.getInt(ItemTable.customEffectColumn.index);
		customCooldownR = c.getInt(ItemTable.customCooldownRColumn.index);
		xInt2 = c.getInt(ItemTable.xInt2Column.index);
		xp = c.getInt(ItemTable.xpColumn.index);
		customName = c.getString(ItemTable.customNameColumn.index);
		tStartRegen = c.getLong(ItemTable.tStartRegenColumn.index);
	}
	
	public int availableCount()
	{
		// For example, nP 10, nA 5, nUP 3 and nUA 5 leave 7 available.
		return nPurchased + nAwarded - nUsedPurchased - nUsedAwarded;
	}
	
	/**  Adds to xInt2, capped at 6.
	 */
	public void addXInt2(int delta)
	{
		xInt2 += delta;
		
		// For example, an xInt2 of 4 plus a delta of 5 is stored as 6.
		if(xInt2 > 6)
		{
			ItemTable.log.debug("ti6");
			xInt2 = 6;
		}
	}

	/**  Uses awarded count first, then purchased; returns true if any purchased were used.
	 */
	public boolean consume(int useCount)
	{
		boolean result = true;

		// Asking for more than availableCount throws FatalException before any counter changes.
		if(useCount > availableCount())
			throw new FatalException("use " + useCount + " failed, " + this);

		// For example, with nA 5, nUA 3, nP 10, nUP 0 and useCount 4, two awarded units are used
		// (nUA becomes 5). The other two come from purchased (nUP becomes 2), and true is
		// returned.
		int deltaAwarded = Math.min(unusedAwarded(), useCount); 
		nUsedAwarded += deltaAwarded;

		int deltaPurchased = useCount - deltaAwarded;
		nUsedPurchased += deltaPurchased;

		ItemTable.log.assertTrue(nUsedAwarded <= nAwarded && nUsedPurchased <= nPurchased, "ti4 ", this);

		// Returns false when nothing came from purchased, as when useCount is 0 or the awarded
		// units cover it all.
		if(deltaPurchased <= 0)
			result = false;

		return result;
	}

	public int unusedAwarded() { return nAwarded - nUsedAwarded; }

	/*  Database write
	 */
	
	@Override
	public ContentValues buildValues()
	{
		ContentValues values = new ContentValues();

		values.put(ItemTable.itemKeyColumn.name, itemKey.toBase64());
		values.put(ItemTable.nPurchasedColumn.name, nPurchased);
		values.put(ItemTable.nAwardedColumn.name, nAwarded);
		values.put(ItemTable.nUsedAwardedColumn.name, nUsedAwarded);
		values.put(ItemTable.nUsedPurchasedColumn.name, nUsedPurchased);
		values.put(ItemTable.levelColumn.name, level);
		values.put(ItemTable.cooldownCountColumn.name, cooldownCount);
		values.put(ItemTable.customEffectColumn.name, customEffect);
		values.put(ItemTable.customCooldownRColumn.name, customCooldownR);
		values.put(ItemTable.xInt2Column.name, xInt2);
		values.put(ItemTable.xpColumn.name, xp);
		values.put(ItemTable.customNameColumn.name, customName);
		values.put(ItemTable.tStartRegenColumn.name, tStartRegen);
		
		int hash = getTypeHash();
		values.put(ItemTable.sigColumn.name, hash);

		return values;
	}
	
	@Override
	protected String getTypeName()
	{
		String result = StringUtil.joinWithBars(
				itemKey.toBase64(), nPurchased, nAwarded, nUsedPurchased, nUsedAwarded, level, 
				cooldownCount, customEffect, customCooldownR, xInt2);
		
		// xp, customName and tStartRegen are joined only when non-default, so a record with xp 0,
		// a null name and tStartRegen 0 gives exactly the ten-field string.
		if(xp != 0)
			result += "|" + xp;

		if(customName != null)
			result += "|" + customName;

		if(tStartRegen != 0)
			result += "|" + tStartRegen;
		
		return appendDbti(result);
	}
	
	@Override
	public String toString()
	{
		return super.toString();
	}

	final String toLogString()
	{
		return "" + itemKey.toBase64() + ": nP (" + nPurchased + "-" + nUsedPurchased + ") nA (" + nAwarded
			+ "-" + nUsedAwarded + ") l " + level + ", cC " + cooldownCount 
			+ ", cE " + customEffect + " xInt2 " + xInt2 + " xp " + xp + " tL " + tStartRegen;
	}
}
