/*
 * Holds a lazily created, single shared instance of the user's weapon choice and two counts read
 * from the database. The constructor restores the selected weapon from preferences, falling back
 * to the SWORD_1 item when the stored id is missing, invalid or unusable, and then calls refresh.
 * setWeapon writes each new choice back to the same preference. refresh and loadCounts reread the
 * gold and silver counter records, so the cached counts stay as read until one of them runs again.
 */
package unnamed;

import android.os.SystemClock;

/**
 * Holds the user's selected weapon and the two saved counts loaded from the database.
 */
@SuppressWarnings("SpellCheckingInspection")
public class UserSwordState
extends BaseModel
{
    private static UserSwordState instance;
    /**
     * Creates the instance on first call without synchronization and returns the same object
     * afterwards.
     */
    public static UserSwordState getInstance()
    {
        if (instance == null)
        {
            instance = new UserSwordState();
        }
        return instance;
    }

    private static final Logger log = new Logger(UserSwordState.class);
    private static final ResourceSource playerArmModel = new ResourceSource("assets:user/PlayerArm/Player.PSA");

    private BaseWeapon selectedWeapon;
    private int savedCountA;
    private int savedCountB;

    private UserSwordState()
    {
        long startUtc = SystemClock.uptimeMillis();

        Sword initialItem = Sword.findById(ItemIds.SWORD_1);
        // The default sword must be owned and unlocked, because it is the fallback chosen below.
        log.assertTrue(initialItem.getCount() > 0 && !initialItem.isLocked(), "Initial not ready? ", initialItem);

        String selectedSwordUidStr = PrefKey.USER_SELECTED_WEAPON.getString(null);
        if (selectedSwordUidStr != null && !Uid.isValid2(selectedSwordUidStr))
        {
            log.warn("Invalid saved user weapon id ", selectedSwordUidStr);
        }

        // Any string that fails Uid.isValid2 falls back to the SWORD_1 id.
        Uid selectedSwordId = Uid.isValid2(selectedSwordUidStr) ? Uid.fromString(selectedSwordUidStr) : ItemIds.SWORD_1;
        selectedWeapon = Sword.findById(selectedSwordId);

        // Falls back when the sword is not found, when it has no unused copy (unless unlock-all is
        // on), or when it is not an ItemIds instance; setWeapon also persists the default.
        if (selectedWeapon == null || (!StringUtil.isUnlockAll() && !selectedWeapon.hasUnused()) || !(selectedWeapon instanceof ItemIds))
        {
            log.warn("selectedSwordId ",selectedSwordId, " unavailable; switching to default");
            setWeapon(initialItem);
        }

        log.debug("SwDbUser() created");
        // Loads the two counts so the getters hold database values from construction onward.
        refresh();
    }

    public BattleView createPlayerModel()
    {
        // Builds a new arm model on each call, holding the weapon selected at that moment.
        BattleView armModel = new BattleView(playerArmModel, null);
        armModel.setWeapon(getWeapon());
        return armModel;
    }


    public BaseWeapon getWeapon()
    {
        return selectedWeapon;
    }

    public void setWeapon(BaseWeapon proto)
    {
        log.assertTrue(proto.isEquippable(),"setWeapon not ok for user ",proto);
        this.selectedWeapon = proto;
        // The stored base64 id is what the constructor reads back the next time the state is
        // created.
        PrefKey.USER_SELECTED_WEAPON.setString(selectedWeapon.getId().toBase64());
    }

    public boolean  isSelected(BaseWeapon proto)   // is this the selected weapon
    {
        // Compares by reference, not by equals.
        return selectedWeapon == proto;
    }

    public boolean hasUnlockedGem()
    {
        return findUnlockedConsumable() != null;
    }

    public Consumable findUnlockedConsumable()
    {
        // Returns the first potion with an unused copy, or null when there is none.
        for (Consumable paper : Consumable.getAllPotions())
        {
            if (paper.hasUnused())
            {
                return paper;
            }
        }
        return null;
    }

    public int countUnlockedSwords()
    {
        int count = 0;
        for (ItemIds item : ItemIds.getAllSwords2())
        {
            if (item.hasUnused())
            {
                ++count;
            }
        }
        return count;
    }

    /**
     * Recalculate counts.
     */
    public void refresh()
    {
        long startTime = SystemClock.uptimeMillis();
        Database db = new Database();
        loadCounts(db);
        log.debug("rb01 ",SystemClock.uptimeMillis()-startTime," ms");
    }
    
    public void loadCounts(Database db)
    {
        // Count A comes from the gold record and count B from the silver record.
        VersionRecord vr = db.getCounterTable().getGoldItem();
        VersionRecord otherVr = db.getCounterTable().getSilverItem();
        savedCountA = vr.availableCount();
        savedCountB = otherVr.availableCount();
    }

    public int getSavedCountB()
    {
        return savedCountB;
    }

    public int getSavedCountA()
    {
        return savedCountA;
    }
}
