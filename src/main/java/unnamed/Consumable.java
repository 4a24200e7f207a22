/*
 * Potion items. Static lookups find potions by fixed ids through the shared item registry, and
 * instance methods derive heal, bonus, duration and speed values by comparing the item's id with
 * those ids. The full potion list and the healing pair are built on first request and then kept as
 * unmodifiable lists. startEffect turns a potion into a PotionEffect stamped with the current
 * world time.
 */
package unnamed;

import com.garvinex.swords.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Consumable extends GameItem {
    private static Logger log = new Logger(Consumable.class);
    public static final Uid healingPotionId = Uid.fromLabel("@Potion-Heal@");
    public static final Uid largeHealingPotionId = Uid.fromLabel("@Potion-LargeHeal@");
    public static final Uid durationPotionId = Uid.fromLabel("@Potion-Duration@");
    public static final Uid bonusPotionId = Uid.fromLabel("@Potion-Bonus@");
    public static final Uid speedPotionId = Uid.fromLabel("@Potion-Speed@");
    public static final Uid rarePotionId = Uid.fromLabel("@Potion-Rare@");

    /**
     * Filled on first use by their getters and not reset afterwards.
     */
    private static List<Consumable> allPotions = null;
    private static List<Consumable> healingPotions = null;

    public static List<Consumable> getAllPotions() {
        if (allPotions == null) {
            // The cast relies on getByCategory returning an ArrayList; wrapping keeps callers from
            // altering the cached list.
            allPotions = Collections.unmodifiableList((ArrayList<Consumable>) getByCategory(5, false));
        }
        return allPotions;
    }

    /**
     * Unlike getAllPotions, this result is neither cached nor wrapped, and the caller chooses the
     * includeAll flag.
     */
    public static ArrayList<Consumable> getPotionList(boolean includeAll) {
        return (ArrayList<Consumable>) getByCategory(5, includeAll);
    }

    public static Consumable findPotion(Uid uid) {
        // A ClassCastException results if the id belongs to an item that is not a Consumable.
        return (Consumable) getById(uid);
    }

    public static Consumable getSpeedPotion() {
        return findPotion(speedPotionId);
    }

    public static Consumable getBonusPotion() {
        return findPotion(bonusPotionId);
    }

    public static Consumable getLargeHealingPotion() {
        return findPotion(largeHealingPotionId);
    }

    public static Consumable getHealingPotion() {
        return findPotion(healingPotionId);
    }

    public static Consumable getRarePotion() {
        return findPotion(rarePotionId);
    }

    public static List<Consumable> getHealingPotions() {
        if (healingPotions == null) {
            ArrayList<Consumable> potions = new ArrayList<>(2);
            // The large potion, which heals 100, sits ahead of the regular one, which heals 25.
            potions.add(getLargeHealingPotion()); // Large first
            potions.add(getHealingPotion());
            healingPotions = Collections.unmodifiableList(potions);
        }
        return healingPotions;
    }

    protected Consumable(String[] nameArray, String[] descArray) {
        super(nameArray, descArray);
    }

    @Override
    protected int getNamesResourceId() {
        return R.array.potion_names;
    }

    public int getHealAmount() {
        // Only the two healing ids heal; every other potion yields 0, which is what isHealing
        // tests.
        if (id.equals(healingPotionId)) return 25;
        else if (id.equals(largeHealingPotionId)) return 100;
        return 0;
    }

    public int getBonusAmount() {
        // Only the bonus potion has a nonzero bonus amount.
        if (id.equals(bonusPotionId)) return 100;
        return 0;
    }

    public boolean isHealing() {
        return getHealAmount() > 0;
    }

    public boolean isDurationPotion() {
        return id.equals(durationPotionId);
    }

    public boolean isSpeedPotion() {
        return id.equals(speedPotionId);
    }

    public boolean isBonusPotion() {
        return id.equals(bonusPotionId);
    }

    public boolean isRarePotion() {
        return id.equals(rarePotionId);
    }

    /**
     * Timed covers the speed and bonus potions; the duration potion is not counted here.
     */
    public boolean isTimed() {
        return isSpeedPotion() || isBonusPotion();
    }

    @Override
    public boolean isConsumable() {
        return true;
    }

    /**
     * @return effect duration, or 0 for potions without one
     */
    public float getDuration() {
        // Speed lasts 70 and the duration potion 90; any other potion logs a failure before the 0
        // is returned.
        float seconds;
        if (isSpeedPotion()) {
            seconds = 70;
        } else if (isDurationPotion()) {
            seconds = 90;
        } else {
            log.fail("getDuration called for ", this);
            seconds = 0;
        }
        return seconds;
    }

    /**
     * @return acceleration factor for the speed potion, 1 for any other potion
     */
    public float getSpeedAcceleration() {
        // The check only goes through assertTrue; for another potion the ternary still yields 1.0.
        log.assertTrue(isSpeedPotion(), "getSpeedAcceleration called for ", this);
        return isSpeedPotion() ? 2.2f : 1.0f;
    }

    @Override
    protected void markStale() {
        super.markStale();
        // Healing, duration and rare potions keep their lock state; any other potion is locked
        // exactly when hasAny reports none held.
        if (!(isHealing() || isDurationPotion() || isRarePotion())) {
            locked = !hasAny();
        }
    }

    public PotionEffect startEffect(GameClock clock) {
        // The span comes from getDuration; for example, a speed potion started at world time 10
        // runs until 80.
        return new PotionEffect(this, clock.getWorldTime(), getDuration());
    }
}
