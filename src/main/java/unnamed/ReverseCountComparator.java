/*
 * Orders Gem objects by count, highest first, by comparing the second gem's count against the
 * first. For example, counts 2 and 5 sort as 5, 2.
 */
package unnamed;

import java.util.Comparator;

class ReverseCountComparator implements Comparator {
    final BattleScreen owner;

    ReverseCountComparator(BattleScreen screen) {
        this.owner = screen;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareCount((Gem)obj1, (Gem)obj2);
    }

    public int compareCount(Gem gem1, Gem gem2) {
        return Integer.valueOf(gem2.getCount()).compareTo(Integer.valueOf(gem1.getCount()));
    }
}
