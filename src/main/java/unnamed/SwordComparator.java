/*
 * Orders ItemIds for getSortedSwords: when both are basic and exactly one is locked, the unlocked
 * one comes first; otherwise they go by ascending order field.
 */
package unnamed;

import java.util.Comparator;

/** For ItemIds. */
final class SwordComparator implements Comparator {
   
   @Override
   public int compare(Object o1, Object o2) {
      return compareSwords((ItemIds)o1, (ItemIds)o2);
   }

   public int compareSwords(ItemIds s1, ItemIds s2) {
      final boolean l1 = s1.isLocked();
      final boolean l2 = s2.isLocked();
      if (s1.isBasicSword() && s2.isBasicSword() && l1 != l2) {
         // then one is unlocked, order matters
         return l1 ? 1 : -1;
      } else {
         return s1.order - s2.order;
      }
   }
}
