/*
 * Gems are consumable game items loaded from CSV rows under category 3. Static lookups find a gem
 * by key, by order or by element type, all working from one list that is built on first use. A
 * gem's special power is tied to the Sword named by matchedItemId. Using the power spends one gem
 * and raises that sword's count to one. It is allowed only while none of the sword's merged
 * weapons are still unused.
 */
package unnamed;

import com.garvinex.swords.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Gem extends GameItem
{
    private final static Logger log = new Logger(Gem.class);

    /**
     * Keys are built from fixed labels; findByRps returns the gem keyed GEM_KEY_7 for five-element
     * types.
     */
    public static final Uid GEM_KEY_1 = Uid.fromLabel("@Gem-1@");
    public static final Uid GEM_KEY_2 = Uid.fromLabel("@Gem-2@");
    public static final Uid GEM_KEY_3 = Uid.fromLabel("@Gem-3@");
    public static final Uid GEM_KEY_4 = Uid.fromLabel("@Gem-4@");
    public static final Uid GEM_KEY_5 = Uid.fromLabel("@Gem-5@");
    public static final Uid GEM_KEY_6 = Uid.fromLabel("@Gem-6@");
    public static final Uid GEM_KEY_7 = Uid.fromLabel("@Gem-7@");


    ////////////////////////////////////////////////////
    ///////////////// GEM LOOKUPS ////////////////////
    //////////////////////////////////////////////////

    private static List<Gem> gems = null;
    public static List<Gem> getGems()
    {
        // The list is built on the first call and reused after that; the cast needs getByCategory
        // to return an ArrayList, or it throws ClassCastException.
        if (gems == null)
        {
            gems = Collections.unmodifiableList((ArrayList<Gem>) GameItem.getByCategory(3, false));
        }
        return gems;
    }

    public static ArrayList<Gem> getVisibleGems()
    {
        // Returns a new mutable list on each call, in the same order as getGems.
        ArrayList<Gem> visible = new ArrayList<Gem>();
        for (Gem gem : getGems())
            if (gem.isVisible())
                visible.add(gem);
        return visible;
    }

    public static Gem getByKey(Uid key)
    {
        return (Gem) GameItem.getById(key);
    }

    public static Gem getByOrder(int o)
    {
        // A linear scan that returns the first gem whose order equals o, or null when none match.
        for (Gem gem : getGems())
            if (gem.order == o)
                return gem;

        return null;
    }

    public static Gem findByRps(ElementSet rpsType)
    {
        // Only element sets of size five or two can match; any other size returns null.
        if (rpsType.size() == 5)
            return Gem.getByKey(Gem.GEM_KEY_7);

        if (rpsType.size() == 2)
        {
            // Returns the first two-element gem whose type isStrongerThan the given set, so list
            // order decides ties.
            for (Gem gem : getGems())
                if (gem.getRpsType().size() == 2 && gem.getRpsType().isStrongerThan(rpsType))
                    return gem;
        }
        return null;
    }

    //////////////////////////////////////////////////
    ///////////////// INSTANCE ALLOCATION ///////////
    ////////////////////////////////////////////////

    protected Gem(String[] row, String[] header)
    {
        super(row, header);
    }


    ///////////////////////////////////////////////
    ///////////////// UI LOOKUPS ////////////////
    //////////////////////////////////////////////

    @Override
    protected int getNamesResourceId()
    {
        return R.array.gem_names;
    }


    ///////////////////////////////////////////
    ///////////////// UI VIEW ////////////////
    //////////////////////////////////////////

    @Override
    public SpinMode getLoadingStyle()
    {
        return SpinMode.TUMBLE;
    }


    @Override
    public boolean isConsumable()
    {
        return true;
    }

    @Override
    public boolean isVisible()
    {
        // In debug mode every gem shows; otherwise a gem shows only while the player holds at
        // least one.
        if (StringUtil.isDebugMode())
            return true;

        return hasAny();
    }

    public boolean canUseSpecialPower()
    {
        // Needs at least one unused gem, and the matched sword's merged weapons must all be used
        // up.
        return hasUnused() && isSpecialPowerSatisfied();
    }

    private int index = -1;

    /**
     * Synchronized so that the check and the spending of a gem happen together on this instance.
     */
    public synchronized boolean useSpecialPower()
    {
        boolean success = false;
        if (canUseSpecialPower())
        {
            // The assignment is the test: the sword count is raised only when useItem actually
            // spends one gem.
            if (success = useItem(1))
            {
                getSpecialWeaponResult().raiseCountTo(1);
                log.debug("useSpecialPower success ", this);
            }
        }
        return success;
    }

    /** @return The weapons listed by the special weapon result. */
    public List<BaseWeapon> getSpecialWeaponResults()
    {
        BaseWeapon single = getSpecialWeaponResult();
        return single.getMergedWeapons();
    }

    /** @return The Sword matched to this gem, expected to have the same RPS type. */
    public BaseWeapon getSpecialWeaponResult()
    {
        // Looks up the sword by matchedItemId; the log assertions check that it exists and shares
        // this gem's element type.
        Sword sw = Sword.findById(matchedItemId);
        log.assertNotNull(sw, "getSpecialWeaponResult did not find sword");
        log.assertTrue(sw.getRpsType().equals(getRpsType()), "getSpecialWeaponResult result did not match gem's rps");
        return sw;
    }

    public boolean isSpecialPowerSatisfied()
    {
        if (StringUtil.isDebugMode())
            return true;

        // For example, if the merged list has two weapons and either has an unused count, the
        // power is not satisfied.
        for (BaseWeapon result : getSpecialWeaponResults())
            if (result.hasUnused())
                return false;
        return true;
    }
}
