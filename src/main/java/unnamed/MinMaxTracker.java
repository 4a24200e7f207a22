package unnamed;

import java.util.ArrayList;

/**
 * Tracks the values added to it, returning all items that had the min and max value.
 *
 * @param <T> Item type whose numeric value is being tracked
 * @param <V> Numeric class being tracked such as Integer or Float
 */
public class MinMaxTracker <T, V extends Comparable<V>>
{
  private V min;
  private V max;
  private ArrayList<T> minItems = new ArrayList<>();
  private ArrayList<T> maxItems = new ArrayList<>();
  private boolean first = true;

  /**
   * Accumulates min and max items added with their values.
   *
   * @param item  Item being tracked
   * @param value Value used to determine min and max
   */
  public void add(T item, V value)
  {
    // The first value sets both extremes, so the item lands in both lists.
    if (first)
    {
      minItems.add(item);
      maxItems.add(item);
      min = value;
      max = value;

      first = false;
    } else
    {
      // One value can update both min and max. Ties append, so adding the same item twice lists it
      // twice.
      int minCompare = value.compareTo(min);
      if (minCompare == 0) // Same
        minItems.add(item);
      else if (minCompare < 0)
      {
        minItems.clear();
        minItems.add(item);
        min = value;
      }

      int maxCompare = value.compareTo(max);
      if (maxCompare == 0) // Same
        maxItems.add(item);
      else if (maxCompare > 0)
      {
        maxItems.clear();
        maxItems.add(item);
        max = value;
      }
    }
  }

  /**
   * Returns the live list, which later add calls change. It is empty, with a null min, before any
   * add.
   */
  public ArrayList<T> getMinItems()
  {
    return minItems;
  }

  public ArrayList<T> getMaxItems()
  {
    return maxItems;
  }

  public String toString()
  {
    return "min " + min + " " + getMinItems() + ", max " + max + " " + getMaxItems();
  }
}
