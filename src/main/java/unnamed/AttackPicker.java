/*
 * Picks a weapon other than a target from a pool, spreading picks over the least-used weapons.
 * resetFor must run before pick: it sets the target, gives each other weapon a count of zero, and
 * records which of them have new attack types against the target. pick can first bump those
 * counterable weapons. It then chooses randomly among the weapons with the lowest count and bumps
 * the winner. incrementMatching adds one to every weapon whose type is weaker than a given element
 * set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class AttackPicker {

  /**
   * The weapon that current picks are made against; it is kept out of counts.
   */
  BaseWeapon target = null;

  private final ArrayList<BaseWeapon> counterable;

  private final HashMap<BaseWeapon, Integer> counts;

  /**
   * Only sizes the collections; counts stays empty until resetFor runs, so pick returns null until
   * then.
   */
  AttackPicker(List<BaseWeapon> forAttacks) {
    final int nAttacks = forAttacks.size();
    this.counterable = new ArrayList<BaseWeapon>(nAttacks);
    this.counts = new HashMap<BaseWeapon, Integer>(nAttacks);
  }

  void resetFor(BaseWeapon t, List<BaseWeapon> forAttacks) {
    this.target = t;
    this.counterable.clear();
    this.counts.clear();
    for (BaseWeapon a : forAttacks) {
      if (a != t) {
        this.counts.put(a, 0);
        if (a.hasNewAttackTypes(t)) {
          this.counterable.add(a);
        }
      }
    }
  }

  private void increment(BaseWeapon a) {
    // The count is unboxed, so this works only for weapons that resetFor put into counts; any
    // other weapon throws NullPointerException.
    int count = this.counts.get(a);
    this.counts.put(a, count + 1);
  }

  private void incrementCounterable() {
    for (BaseWeapon a : this.counterable) {
      this.increment(a);
    }
  }

  // returns all weapons sharing the lowest use count
  private ArrayList<BaseWeapon> leastUsed() {
    ArrayList<BaseWeapon> ret = new ArrayList<BaseWeapon>(this.counts.size());
    int lowest = Integer.MAX_VALUE;
    for (Map.Entry<BaseWeapon, Integer> pair : this.counts.entrySet()) {
      int curCount = pair.getValue();
      if (curCount < lowest) {
        ret.clear();
        lowest = curCount;
      }
      if (curCount == lowest) {
        ret.add(pair.getKey());
      }
    }
    return ret;
  }

  final void incrementMatching(ElementSet attacks) {
    for (Map.Entry<BaseWeapon, Integer> pair : this.counts.entrySet()) {
      if (pair.getKey().getRpsType().isWeakerThan(attacks)) {
        pair.setValue(pair.getValue() + 1);
      }
    }
  }

  BaseWeapon pick(boolean useCounterable, Random r) {
    if (this.counts.isEmpty()) {
      return null;
    }
    if (useCounterable) {
      this.incrementCounterable();
    }
    BaseWeapon ret = StringUtil.pickRandomFrom(this.leastUsed(), r);
    // A counterable winner was already bumped at the start of pick. For example, with counts {A:0,
    // B:1} and counterable {B}, B goes to 2, A is picked and becomes 1.
    if (!useCounterable || !this.counterable.contains(ret)) {
      this.increment(ret);
    }
    return ret;
  }

}
