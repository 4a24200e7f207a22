/*
 * Shields are game items of category 2 built from CSV rows; the lookups cast shared GameItem
 * results to Shield.
 */
package unnamed;

import java.util.ArrayList;

public class Shield extends GameItem
{
	private static Logger log = new Logger(Shield.class);

	// gameReadable item methods
	public static ArrayList<Shield> getAllShields(boolean in_modData)
	{        
	    return (ArrayList<Shield>) getByCategory(2, in_modData);
	}
	
	public static Shield findByKey(Uid key)
	{        
	    // Throws ClassCastException if the key belongs to an item that is not a Shield.
	    return (Shield) getById(key);
	}
	
	// gameReadable item allocation
	protected Shield(String[] csvRow, String[] csvHeader)
	{
		super(csvRow, csvHeader);
	}	
}
