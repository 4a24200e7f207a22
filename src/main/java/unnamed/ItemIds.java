/*
 * Wraps each of eleven base swords, taken by order 1..11, in a proxy registered under its own id.
 * initSwords builds them once into an unmodifiable list sorted by ItemComparator, and the static
 * queries read that list, so initSwords must run first. Each proxy hands its weapon and its basic,
 * premium and gem flags to its base, and holds its own rarity and cooldown reduction read from
 * inventory records. isUsableBy sets specialActive, specialReady and specialKey for the given
 * opponent; the rps, tradeable, enchanted and bonus overrides read that state and so reflect the
 * last opponent checked.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A proxy for a base Sword that adds custom cooldowns and special effects.
 */
public class ItemIds extends Sword {
   private static final Logger log = new Logger(ItemIds.class);
   
   /**
    * Stays null until initSwords runs.
    */
   private static List<ItemIds> allSwords2 = null;
   
   public static final Uid SWORD_1 = Uid.fromLabel("@Player-Sword-1@");
   private static final Uid SWORD_2 = Uid.fromLabel("@Player-Sword-2@");
   private static final Uid SWORD_3 = Uid.fromLabel("@Player-Sword-3@");
   private static final Uid SWORD_4 = Uid.fromLabel("@Player-Sword-4@");

   private static final Uid SWORD_5 = Uid.fromLabel("@Player-Sword-5@");
   public static final Uid SWORD_ORC = Uid.fromLabel("@Player-Sword-Orc@");
   public static final Uid SWORD_GARGOYLE = Uid.fromLabel("@Player-Sword-Gargoyle@");
   public static final Uid SWORD_SKELETON = Uid.fromLabel("@Player-Sword-Skeleton@");
   public static final Uid SWORD_SPECTRAL = Uid.fromLabel("@Player-Sword-Spectral@");
   
   public static final Uid SWORD_RPS2 = Uid.fromLabel("@Player-Sword-Rps2@");
   public static final Uid SWORD_RPS5 = Uid.fromLabel("@Player-Sword-Rps5@");
   
   public static final Uid SCIMITAR_05 = Uid.fromLabel("@ItemSword--Scimitar_05@");
   
   /**
    * Position here sets which base sword each id wraps (index plus 1), and getMinLevel reads
    * entries by index.
    */
   private static final Uid[] SWORD_IDS = {
      SWORD_1, SWORD_2, SWORD_3, SWORD_4, SWORD_5, 
      SWORD_ORC, SWORD_GARGOYLE, SWORD_SKELETON, SWORD_SPECTRAL
      , SWORD_RPS2, SWORD_RPS5
   };

   /**
    * Set from the record's customEffect in applyInventory; any value other than NONE replaces the
    * base's model definition.
    */
   private Element rarity = Element.NONE;
   
   private boolean specialActive = false;
   
   private boolean specialReady = false;
   
   /**
    * The key that getRpsType returns while a special is ready; null otherwise.
    */
   private ElementSet specialKey = null;

   private Sword base;

   /**
    * Two entries: index 0 holds the cooldown reduction and index 1 the bonus count.
    */
   private final List<Integer> cooldowns;
   
   public static void initSwords() {
      log.assertNull(allSwords2, "initCustomSwords already called");
      
      // custom order
      int i = 1;
      List<ItemIds> swords = new ArrayList<>();
      for (Uid id : SWORD_IDS) {
         // The i-th id gets the base sword at order i, so SWORD_1 wraps order 1 and SWORD_RPS5
         // wraps order 11.
         Sword base = Sword.getSwordByOrder2(i);
         swords.add( new ItemIds(id, base));
         i++;
      }
      
      Collections.sort(swords, new ItemComparator());

      allSwords2 = Collections.unmodifiableList(swords);
   }

   public static List<ItemIds> getAllSwords2() {
      return allSwords2; 
   }
   
   /** Returns the basic swords. */
   public static ArrayList<ItemIds> getUnlockedSwords() {
      final ArrayList<ItemIds> swords = new ArrayList<>(5);
      for (ItemIds sword : getAllSwords2()) {
         if (sword.isBasicSword()) {
            swords.add(sword);
         }
      }
      return swords;
   }

   /**
    * @return all basic swords which have uses remaining.
    */
   public static ArrayList<ItemIds> getActiveSwords() {
      final ArrayList<ItemIds> swords = new ArrayList<>(allSwords2.size());
      for (ItemIds sword : allSwords2) {
         if (sword.isBasicSword() && sword.hasUnused()) {
            swords.add(sword);
         }
      }
      return swords;
   }
   
   /**
    * @return all swords, sorted by our custom order
    */
   public static ArrayList<ItemIds> getSortedSwords() {
      // Copied because the stored list is unmodifiable and is re-sorted here by SwordComparator.
      final ArrayList<ItemIds> swords = new ArrayList<>(getAllSwords2());
      Collections.sort(swords, new SwordComparator());
      return swords;
   }
   
   /** Returns null if no such sword. */
   public static ItemIds findByKey(ElementSet key) {
      for (ItemIds sword : getAllSwords2()) {
         // Returns the first basic sword in list order whose rps type matches; after isUsableBy
         // that type may be the specialKey.
         if (sword.isBasicSword() && sword.getRpsType().equals(key)) {
            return sword;
         }
      }
      return null;
   }
   
   public static ItemIds findById2(Uid id) {
      return (ItemIds) getById(id);
   }
   
   /** Highest level among all swords, at least 1. */
   public static int getMaxLevel() {
      int max = 1;
      for(ItemIds sword : getAllSwords2()) {
         int level = sword.getLevel();
         if (level > max) max = level; 
      }      
      return max;
   }
   
   /** Only raises premium swords without remaining uses. */
   public static void raiseLevels(int level) {
      // Each qualifying sword gets exactly the missing xp, so its xp ends at the cumulative xp of
      // the given level.
      int xp = ScalingUtil.getCumulativeXp(level);
      
      for (ItemIds sword : getAllSwords2()) {
         if (sword.isPremiumSword() && !sword.hasUnused() && sword.getXp() < xp) {
            sword.awardXp(xp-sword.getXp());
         }
      }
   }
   
   public static boolean isSpectralActive() {
      return findById2(SWORD_SPECTRAL).hasUnused();
   }
   
   /**
    * Average level of the swords which have uses remaining.
    */
   public static int getAverageLevel() {
      int n = 0;
      int sum = 0;
      for (ItemIds sword : getAllSwords2()) {
         if (sword.hasUnused()) {
            int level = sword.getLevel();
            sum += level;
            n++;
         }
      }
      // Rounded mean: levels 3 and 4 give 3.5, which rounds to 4. With no swords in use, 0/0 is
      // NaN and Math.round returns 0, which the assertion then checks.
      int level = Math.round((float)sum/(float)n);
      log.assertTrue(LevelScale.isValidLevel(level), "bad level ", level, " count ", n, " sum ", sum);      
      return level;
   }

   @Override
   protected void markStale() {
      super.markStale();
      if (isPremiumSword()) {
         // premium swords are never locked
         locked = false;
      } else {
         // A non-premium sword is locked whenever it has none in inventory.
         locked = !hasAny();
      }
   }
   
   private int getCooldown() {
      return cooldowns.get(0);
   }
   
   private void setCooldown(int cooldown) {
      cooldowns.set(0, cooldown);
   }

   @Override
   public int getBonusCount() {
      return cooldowns.get(1);
   }

   public void setUses(int uses) {
      cooldowns.set(1, uses);
   }

   @Override
   protected void applyInventory(VersionRecord rec) {
      super.applyInventory(rec);
      // The stored effect value becomes the rarity, and the stored reduction becomes cooldown
      // entry 0.
      rarity = Element.fromValue(rec.customEffect);
      setCooldown(rec.customCooldownR);
   }

   private ItemIds(Uid id, Sword base) {
      super(id);
      
      copyFrom(base);
      // The base order plus 100 keeps the bases' relative order in SwordComparator, for example
      // base 3 becomes 103.
      this.order = base.order + 100;
      addToLocalDb2();

      this.base = base;

      // subList returns a view, so setCooldown and setUses write through to the list held in the
      // Registry.
      cooldowns = ((List<Integer>) Registry.get(-3299789141572873167L)).subList(0, 2);
   }

   @Override
   public BaseWeapon getCurrentWeapon() {
      return base;
   }
   
   @Override
   protected Sword getProxySword() {
      return base;
   }
   
   @Override
   public boolean isBasicSword() {
      return base.isBasicSword();
   }

   @Override
   public boolean isPremiumSword() {
      return base.isPremiumSword();
   }
   
   @Override
   public boolean isGemUpgradeSword() {
      return base.isGemUpgradeSword();
   }

   @Override
   public Element getModelDef() {
      return rarity != Element.NONE ? rarity : base.getModelDef();
   }

   /** Base cooldown of 6, shortened by the applied reduction. */
   @Override
   public int getCooldownMax(AttackType attackType) {
      // Example: a reduction of 2 gives 6 - 2 = 4; with reductions held between 0 and 3 the result
      // stays in 3..6.
      int mask = 6 - getCooldown();
      log.assertTrue(mask <= 15, mask, " > SPECIAL_COOLDOWN_MASK");
      return mask;
   }
      
   
   /* Override parent class. */
   
   @Override
   public boolean isPurchasable() {
      return false;
   }
   
   @Override
   public boolean isUsable() {
      return true;
   }

   public boolean canReduceCooldown(int reduction) {
      // Example: with a current reduction of 2, a reduction of 1 reaches 3 and is allowed, while 2
      // would reach 4 and is refused.
      return getCooldown() + reduction <= 3;
   }
   
   public boolean applyCooldownReduction(Database db, Element el, int reduction, int uses) {
      log.verify(db.inTransaction(), "Should be called in transaction");

      VersionRecord rec = db.getCounterTable().findItem(this);
      // Going over 3 skips only the reduction; the effect and uses are still written and saved,
      // and the method returns true either way.
      if (rec.customCooldownR + reduction <= 3) {
         rec.customCooldownR += reduction;
      } else {
         log.warn("max cooldown reduction exceeded; skipping");
      }
      rec.customEffect = el.getValue();
      rec.addXInt2(uses);
      
      db.getCounterTable().saveItem(rec);
      
      return true;
   }

   public boolean isOnCooldown() {
      return getCooldown() > 0;
   }
      
   @Override
   public int getMinLevel() {
      int minLevel;
      // The third to fifth ids (SWORD_3, SWORD_4, SWORD_5) need levels 2, 6 and 6; all others need
      // 1.
      if (SWORD_IDS[2].equals(id)) {
         minLevel = 2;
      } else if (SWORD_IDS[3].equals(id)) {
         minLevel = 6;
      } else if (SWORD_IDS[4].equals(id)) {
         minLevel = 6;
      } else {
         minLevel = 1;
      }
      
      return minLevel;
   }
   
   @Override
   public boolean isMagical() {
      return isPremiumSword() ? specialActive : 
         super.isMagical();
   }

   @Override
   public boolean isUsableBy(Opponent opponent) {
      boolean rpsFight = opponent.rune.isSingle(); 
      
      if (SWORD_GARGOYLE.equals(id)) {
         specialActive = opponent.type == UnitType.Gargoyle;
         // ready only for a single-rune opponent
         specialReady = rpsFight && specialActive;
      } else if (SWORD_ORC.equals(id)) {
         specialActive = opponent.type == UnitType.Orc;
         // ready only for a single-rune opponent
         specialReady = rpsFight && specialActive;
      } else if (SWORD_SKELETON.equals(id)) {
         specialActive = opponent.type == UnitType.Skeleton || opponent.type == UnitType.SkeletonKing;
         // ready only for a single-rune opponent
         specialReady = rpsFight && specialActive;
      } else if (SWORD_SPECTRAL.equals(id)) {
         specialActive = opponent.ghost;
         // ready only for a single-rune opponent
         specialReady = rpsFight && specialActive;
      } else if (SWORD_RPS2.equals(id)) {
         // special active against a 2-rune opponent
         specialActive = opponent.rune.size() == 2;
         // always ready, when specialActive
         specialReady = specialActive;
      } else if (SWORD_RPS5.equals(id)) {
         // special active against a 5-rune opponent
         specialActive = opponent.rune.size() == 5;
         // always ready, when specialActive
         specialReady = specialActive;
      } else {
         specialActive = false;
         specialReady = false;
      }
 
      // A single rune gives its weaker rune, frozen; 2 or 5 runes give the matching gem's rps
      // type; any other size throws.
      if (specialReady) {
         switch (opponent.rune.size()) {
         case 1:
            specialKey = opponent.rune.toWeaker();
            specialKey.freeze();
            break;
         case 2:
         case 5:
            specialKey = Gem.findByRps(opponent.rune).getRpsType();
            break;
         default:
            throw new IllegalArgumentException("TODO " + opponent.rune);
         }    
      } else {
         specialKey = null;
      }
      
      // For premium swords the result is specialActive as just set; other swords use the inherited
      // rule.
      return isMagical();
   }
   
   @Override
   public ElementSet getRpsType() {
      return specialKey != null ? specialKey : super.getRpsType();
   }
   
   @Override
   public boolean isTradeable() {
      // Parsed as (isMagical() && orc) ? false : super, so only the orc sword in its magical state
      // becomes untradeable.
      return isMagical() && SWORD_ORC.equals(getId()) ? false :
         super.isTradeable();
   }
   
   @Override
   public boolean isEnchanted() {
      return isMagical() && SWORD_SPECTRAL.equals(getId()) ? true :
         super.isEnchanted();
   }
   
   @Override
   public boolean isHideable() {
      return SWORD_SPECTRAL.equals(getId()) ? false : 
         super.isHideable();
   }
   
   @Override
   public boolean isSpectralSword() {
      return base.isSpectralSword();
   }
   
   /* Override damage/defense bonuses. */
   
   @Override
   public float getAttackBonus() {
      // The gargoyle sword gains 0.1 attack and, below, the skeleton sword gains 0.5 defense, each
      // only while magical.
      return isMagical() && SWORD_GARGOYLE.equals(getId()) ? 0.1f : 
         super.getAttackBonus();
   }

   @Override
   public float getDefenseBonus() {
      return isMagical() && SWORD_SKELETON.equals(getId()) ? 0.5f : 
         super.getDefenseBonus();
   }

   @Override
   public float getScaleBonus() {
      return super.getScaleBonus();
   }

   @Override
   public float getReachBonus() {
      return super.getReachBonus();
   }
}
