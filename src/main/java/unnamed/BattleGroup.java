/*
 * Groups consecutive battles as a node in a ListNode chain and tracks the weapon, potion and gem
 * given to each group. Neighbouring groups join when canMergeNext or canMergePrevious allows it:
 * mergeNext or mergePrevious appends the battles, carries items over and unlinks the absorbed
 * neighbour. setNoMerge pins a group so that no merge touches it. Query methods scan the battles
 * for rush, boss and special-opponent flags to describe the group.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class BattleGroup extends ListNode<BattleGroup> {

  /**
   * Never empty: the constructor adds one battle and merges only add more, which getFirstBattle
   * and getLastBattle rely on.
   */
  List<Battle> battles = new ArrayList<Battle>();

  BaseWeapon attack = null;

  Consumable potion = null;

  Gem gem = null;

  private boolean noMerge = false;

  BattleGroup(Battle b) {
    BattlePlanner.log.assertNotNull(b, "null battle");
    this.battles.add(b);
  }

  public Battle getFirstBattle() {
    return this.battles.get(0);
  }

  public Battle getLastBattle() {
    return this.battles.get(this.battles.size() - 1);
  }

  public BaseWeapon getAttack() {
    return this.attack;
  }

  /**
   * May be called only once per group; a second call trips the assertion.
   */
  final void setNoMerge() {
    BattlePlanner.log.assertFalse(this.noMerge, "setNoMerge already set");
    this.noMerge = true;
  };

  final boolean isNoMerge() {
    return this.noMerge;
  };

  /**
   * True only when every battle reports isRush, so it equals anyRush only for a single battle.
   */
  public boolean allDone() {
    for (Battle b : this.battles) {
      if (!b.isRush()) {
        return false;
      }
    }
    return true;
  }

  public boolean anyRush() {
    for (Battle b : this.battles) {
      if (b.isRush()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tests Battle.isBoss, while anyFlaggedAttack reads the opponent's boss field.
   */
  public boolean anyBlocked() {
    for (Battle b : this.battles) {
      if (b.isBoss()) {
        return true;
      }
    }
    return false;
  }

  public boolean anyFlaggedAttack() {
    for (Battle b : this.battles) {
      if (b.getOpponent().boss) {
        return true;
      }
    }
    return false;
  }

  public boolean anySpectral() {
    for (Battle b : this.battles) {
      if (b.isOpponentSpecial()) {
        return true;
      }
    }
    return false;
  }

  public boolean isFirstSpectral() {
    return this.getFirstBattle().isOpponentSpecial();
  }

  final boolean isSingle() {
    return this.battles.size() == 1;
  }

  public boolean hasPotion() {
    return this.potion != null;
  }

  public boolean hasActivePotion() {
    return (this.potion != null) && this.potion.isBonusPotion();
  }

  public boolean hasGem() {
    return this.gem != null;
  }

  /**
   * Looks only at the immediate neighbours, never at this group's own attack; for example, a
   * previous group holding a gives true.
   */
  boolean usesAttack(BaseWeapon a) {
    BattleGroup p = this.getPrev();
    if ((p != null) && (p.attack == a)) {
      return true;
    }
    p = this.getNext();
    return (p != null) && (p.attack == a);
  }

  /**
   * The limit is inclusive: groups of 2 and 3 battles can merge under a limit of 5 but not 4. In
   * both merge directions the earlier of the two groups must hold no gem.
   */
  final boolean canMergeNext(int maxSizeMinus1) {
    BattleGroup next = this.getNext();
    BattlePlanner.log.assertNotNull(next, "next is null");
    if (this.noMerge || next.noMerge) {
      return false;
    }
    int size = this.battles.size();
    return ((size + next.battles.size()) <= maxSizeMinus1) && !this.hasGem();
  }

  final boolean canMergePrevious(int maxSizeMinus1) {
    BattleGroup prev = this.getPrev();
    BattlePlanner.log.assertNotNull(prev, "prev null");
    if (this.noMerge || prev.noMerge) {
      return false;
    }
    return ((this.battles.size() + prev.battles
        .size()) <= maxSizeMinus1) && !prev.hasGem();
  }

  /**
   * Battles keep list order, this group's then next's. mergeItems keeps this group's items and
   * takes next's only where this group has none.
   */
  final void mergeNext() {
    BattleGroup next = this.getNext();
    BattlePlanner.log.assertNotNull(next, "mergeNext is null");
    this.battles.addAll(next.battles);
    this.mergeItems(next);
    // getNext still returns the same neighbour here, because only the battle lists changed.
    this.getNext().remove();
  }

  final void mergePrevious() {
    BattleGroup prev = this.getPrev();
    BattlePlanner.log.assertNotNull(prev, "mergePrevious is null");
    prev.battles.addAll(this.battles);
    // Shares prev's list, which now holds prev's battles followed by this group's, before prev is
    // unlinked.
    this.battles = prev.battles;
    this.mergeItems(prev);
    this.getPrev().remove();
  }

  /**
   * Both groups holding the same kind of item trips an assertion; past it, the receiving group's
   * item is kept.
   */
  private void mergeItems(BattleGroup child) {
    BattlePlanner.log.assertFalse(this.hasGem() && child.hasGem(),
        "doMergeItems both use gem");
    if (this.gem == null) {
      this.gem = child.gem;
    }

    BattlePlanner.log.assertFalse(this.hasPotion() && child.hasPotion(),
        "doMergeItems both use potion");
    if (this.potion == null) {
      this.potion = child.potion;
    }
  }

  public int size() {
    return this.battles.size();
  }

  @Override
  public String toString() {
    String ret;
    // Any Exception thrown while building the label is turned into a message string instead of
    // escaping toString.
    try {
      Battle firstBattle = this.getFirstBattle();
      Quest stage = firstBattle.getStage();
      // Label form: map name, map order, stage order, then the battle number or a first-last
      // range, such as "2.3.4-6", followed by flags and items.
      ret = stage.map.getNameKey() + " " + stage.map.getOrder() + "."
          + stage.order + ".";
      if (this.isSingle()) {
        ret += firstBattle.battleNumber;
      } else {
        ret += firstBattle.battleNumber + "-"
            + this.getLastBattle().battleNumber;
      }
      if (this.anySpectral()) {
        ret += " spectral";
      }
      if (this.anyRush()) {
        ret += " rush";
      }
      if (this.potion != null) {
        ret += " " + this.potion;
      }
      if (this.gem != null) {
        ret += " " + this.gem;
      }
      if (this.isLast()) {
        ret += " last";
      }
      if (this.attack != null) {
        ret += " " + this.attack.getRpsType();
      }
    } catch (Exception e) {
      ret = "BattleGroup.toString " + e.getMessage();
    }
    return ret;
  }

}
