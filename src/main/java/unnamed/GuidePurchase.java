/*
 * A single guide item keyed by a fixed Uid and bound to the default World. It is unlocked once the
 * world's first map is finished or the quest is complete, and it is visible only while still
 * locked. The guide on or off state lives in preferences. Every read of the unused count first
 * tops the stored purchases up to at least ten.
 */
package unnamed;

import com.garvinex.swords.R;

public class GuidePurchase extends GameItem
{
    private static final Logger log = new Logger(GuidePurchase.class);

    public static final Uid GUIDE_KEY = Uid.fromString("LRU2DpR0NyTIqueIZtJkxQ");

    private static GuidePurchase instance = null;
    private RenderNode animation;

    /**
     * Must run once before getInstance; a second call trips the assertNull check.
     */
    public static void init()
    {
        log.assertNull(instance, "called twice");
        instance = new GuidePurchase(World.getDefault());
    }

    public static GuidePurchase getInstance()
    {
        log.assertNotNull(instance, "null?");
        return instance;
    }

    private final World quest;

    private GuidePurchase(World quest)
    {
        super(GUIDE_KEY);
        this.quest = quest;
        setName(StringUtil.getString(R.string.guide_purchase_name));
        // Registers the new item in the local database under GUIDE_KEY.
        addToLocalDb2();
    }

    public boolean isUnlocked()
    {
        return quest.getFirstMap().isFinished() || quest.isComplete();
    }

    public boolean isGuideOn()
    {
        return PrefKey.GUIDE_ON.readBoolean(false);
    }

    public void setGuideOn(boolean newValue)
    {
        PrefKey.GUIDE_ON.writeBoolean(newValue);
        if (newValue)
            SoundEffect.DROP_ITEM.play();
    }

    private void ensureMinimumStock()
    {
        // When fewer than ten are held, nPurchased is raised to at least ten; Math.max turns 3
        // into 10 and leaves 15 at 15.
        if (getCount() < 10)
        {
            Database db = new Database();
            db.beginTransaction();
            try
            {
                final VersionRecord record = db.getCounterTable().findItem(this);
                record.nPurchased = Math.max(record.nPurchased, 10);
                db.getCounterTable().saveItem(record);
                db.setTransactionSuccessful();
            }
            finally
            {
                // The transaction always ends, and refresh2 reloads the item from the database
                // even if the save failed.
                db.endTransaction();
                refresh2(db);
            }
        }
    }


    ///////////////////////////////////////////////
    ///////////////// LOCAL DB ///////////////////
    //////////////////////////////////////////////

    @Override
    public boolean isConsumable()
    {
        return true;
    }

    @Override
    public int getNUnused()
    {
        // Tops up the stock first, so callers see the count after the top-up.
        ensureMinimumStock();
        return super.getNUnused();
    }


    //////////////////////////////////////////////
    ///////////////// UI VIEW ////////////////////
    //////////////////////////////////////////////

    @Override
    public RenderNode create(ResourceCache vaults)
    {
        // The ring is created on the first call and the same node is returned after that.
        if (animation == null)
            animation = new SpiritRing(50f, new Vector3(), true);
        return animation;
    }

    @Override
    public SpinMode getLoadingStyle()
    {
        return SpinMode.X90;
    }

    @Override
    public boolean isVisible()
    {
        return !isUnlocked();
    }
}
