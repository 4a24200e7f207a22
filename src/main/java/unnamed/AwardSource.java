/*
 * Lists award sources; their ordinals are stored in the awards type column.
 */
package unnamed;

public enum AwardSource
{
	INITIAL,
	DROP;

	public static AwardSource fromOrdinal(int ordinal)
	{
		AwardSource[] values = AwardSource.values();

		return (ordinal >=0 && ordinal < values.length) ? values[ordinal] : null;
	}
}
