/*
 * Loads a catalog of game items from a CSV asset, keeps them in a static map keyed by Uid, and
 * holds each item's inventory counts in a stats list that mirrors its database row. loadAll runs
 * once: CSV rows go through RowLoader to createFromRow, which builds a subclass chosen by the
 * category column. Stored counter rows are then applied, several models are preloaded and every
 * registered item is marked stale. Each inventory change (useItem, useRegen, raiseCountTo,
 * useVictoryCredit, awardXp) edits the row inside a transaction and then calls refresh2, so cached
 * stats are reloaded from the row whether or not the change went through. Regen items gain units
 * over time, worked out from a stored start time instead of stored counts.
 */
package unnamed;

import android.os.SystemClock;

import com.garvinex.swords.SwApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class GameItem extends NamedModel {

    private static Logger log = new Logger( GameItem.class );

    private static final Uid PRIMARY_ITEM_ID = Uid.fromString( "haM3YeGw9Uk6vXBcc4CDag" );
    private static final Uid SECONDARY_ITEM_ID = Uid.fromString( "FA86Ke9_DAqFDX1d2T1XTw" );
    private static final Uid TERTIARY_ITEM_ID = Uid.fromString( "6i0NDRpFA1uKkL1sluUxRw" );

    /** Items whose stored inventory rows are skipped at load */
    private static final ArrayList<Uid> SPECIAL_ITEM_IDS =
        new ArrayList<Uid>( Arrays.asList( PRIMARY_ITEM_ID, SECONDARY_ITEM_ID, TERTIARY_ITEM_ID ) );

    /**
     * Holds every item added through addToLocalDb2; the Uid constructor used for the three
     * singletons does not put them here.
     */
    private static HashMap<Uid, GameItem> itemsById = new HashMap<Uid, GameItem>();
    private static boolean preloaded = false;

    /** Generated singleton */
    private static GameItem primaryInstance = null;
    private static GameItem secondaryInstance = null;
    private static GameItem tertiaryInstance = null;

    public static synchronized void loadAll() {

        if ( preloaded ) {
            return;
        }
        // The flag is set before any work, so a call back into loadAll, including one made through
        // getById or getByCategory, returns at once instead of parsing again.
        preloaded = true;

        long t0 = SystemClock.uptimeMillis();

        // Parse from /assets/data/items.csv
        String sourceUrl = "assets:data/items.csv";
        CsvReader.parse(
            new ResourceSource( sourceUrl ).openStreamWithAssets(),
            new RowLoader() );

        ItemIds.initSwords();
        ProductEntry.loadAll();
        GuidePurchase.init();
        CombatEnergy.createInstance();
        HintSetup.init();

        WarmUpHelper.warmUp();

        // Runs each item's onPreload hook, which is empty here, after every CSV row has been
        // turned into an item.
        for( GameItem item : itemsById.values() ) {
            item.onPreload();
        }

        boolean fdti = StringUtil.ensureTrackIdLoaded();
        // t1 is taken here, so the logged csv parse time also covers the setup calls, the preload
        // hooks and the track id check.
        long t1 = SystemClock.uptimeMillis();

        Database database = new Database();
        boolean empty = database.getCounterTable().loadAll().isEmpty();
        // cdti is true only when the track id was not loaded and the counter table has no rows.
        boolean cdti = !fdti && empty;
        if ( cdti ) {
            StringUtil.createTrackIdIfMissing();
        }
        log.debug( "fdti ", fdti, " cdti ", cdti );

        // The table is read again after the track id step; rows for the three singleton ids are
        // skipped, and rows whose itemKey matches no loaded item are ignored.
        ArrayList<VersionRecord> rows = database.getCounterTable().loadAll();
        for( VersionRecord row : rows ) {
            if ( SPECIAL_ITEM_IDS.contains( row.itemKey ) ) {
                continue;
            }
            GameItem item = itemsById.get( row.itemKey );
            if ( item != null ) {
                item.applyInventory( row );
            }
        }

        long t2 = SystemClock.uptimeMillis();
        log.debug( "gi03 B csv parse ", t1-t0, " ms, " + rows.size() + " inventories in ", t2-t1, " ms, total ", t2-t0, " ms" );

        // Runs after inventories are applied, so raiseCountTo compares against the stored count
        // and writes a purchased count of 1 only when the row holds less.
        Sword.findById( ItemIds.SWORD_1 ).raiseCountTo( 1 );

        VersionTrackerHolder.getVersionTracker( GameItem.getTertiaryInstance() );

        // t2 was taken before the raiseCountTo and tracker steps, so the logged model time
        // includes them; the heap figure covers only the loop.
        long startMem = SwApplication.getHeapBytesInUse();

        // Preload models for consumables, gems and unmerged weapons
        for ( GameItem item : itemsById.values() ) {
            // Category numbers follow createFromRow: 5 Consumable, 3 Gem, 1 Sword; the Sword cast
            // relies on createFromRow building a Sword for category 1 rows.
            if ( item.category == 5 ) {
                item.loadModelIfNeeded();
                continue;
            }
            if ( item.category == 3 ) {
                item.loadModelIfNeeded();
                continue;
            }
            if ( item.category == 1 &&
                !( (Sword) item ).isMergedWeapon()) {
                item.loadModelIfNeeded();
            }
        }

        long t3 = SystemClock.uptimeMillis();
        log.debug( "gi04 C preload models +", ( SwApplication.getHeapBytesInUse() - startMem ) / 1024, " KB, ", t3-t2, " ms" );

        String asinName = PrefKey.USER_ACCOUNT_DISABLED.getString( null );
        if ( asinName != null ) {
            Registry.matches( 4012241996240909241L, asinName );
        }
        // Resets the locked and visible flags of every registered item as the last loading step.
        markAllStale();
    }

    public static synchronized GameItem getPrimaryInstance() {
        if ( primaryInstance == null ) {
            primaryInstance = new GameItem( PRIMARY_ITEM_ID );
        }
        return primaryInstance;
    }

    public static synchronized GameItem getSecondaryInstance() {
        if ( secondaryInstance == null ) {
            secondaryInstance = new GameItem( SECONDARY_ITEM_ID );
        }
        return secondaryInstance;
    }

    public static synchronized GameItem getTertiaryInstance() {
        if ( tertiaryInstance == null ) {
            tertiaryInstance = new GameItem( TERTIARY_ITEM_ID );
        }
        return tertiaryInstance;
    }

    public static void markAllStale() {
        for( GameItem item : itemsById.values() ) {
            item.markStale();
        }
    }

    /**
     * Loading is triggered first; items are filtered by category and, when visibleOnly, by
     * isVisible, and a new list sorted by ItemComparator is returned, empty when nothing matches.
     */
    public static ArrayList<? extends GameItem> getByCategory( int category, boolean visibleOnly ) {
        loadAll();
        ArrayList<GameItem> result = new ArrayList<GameItem>();
        for ( GameItem item : itemsById.values() ) {
            if ( item.category != category ) {
                continue;
            }
            if ( visibleOnly && !item.isVisible() ) {
                continue;
            }
            result.add( item );
        }
        Collections.sort( result, new ItemComparator() );
        return result;
    }

    /**
     * Loads the catalog on first use; returns null for an id that is not in the map.
     */
    public static GameItem getById( Uid id ) {
        loadAll();
        return itemsById.get( id );
    }

    static void createFromRow( String[] names, String[] nextLine ) {
        // The category column is found by header name, so its position in the CSV may vary; the
        // first column named category wins.
        int iCategory = -1;
        for ( int i = 0; i < names.length; i++ ) {
            if ( names[ i ].equals( "category" ) ) {
                iCategory = i;
                break;
            }
        }
        log.assertTrue( iCategory != -1, "Did not find category field" );
        // Integer.parseInt throws NumberFormatException on a blank or non-numeric value; category
        // 4 and unknown values create nothing and are only logged.
        int category = Integer.parseInt( nextLine[ iCategory ] );
        switch( category ) {
            case 1 : new Sword( names, nextLine ); break;
            case 2 :  new Shield( names, nextLine ); break;
            case 3 : new Gem( names, nextLine ); break;
            case 4 :
                log.report( "Got CATEGORY_ATTACK ?" );
                break;
            case 5 : new Consumable( names, nextLine ); break;
            case 6 : new BaseWeapon( names, nextLine ); break;
            default :
                log.error( "Unrecognized category " + category );
        }
    }

    /**
     * Among candidates that have unused units, returns the one with the most; a tie keeps the
     * earlier one, and null comes back for an empty list or when none has any. E.g. unused counts
     * 0, 3, 3, 1 pick the second.
     */
    public static GameItem pickMostUnused( ArrayList<? extends GameItem> candidates ) {
        GameItem result = null;
        for ( GameItem candidate : candidates ) {
            if ( candidate.hasUnused() ) {
                if ( result == null || candidate.getNUnused() > result.getNUnused() ) {
                    result = candidate;
                }
            }
        }
        return result;
    }

    /** Gives about half of the items, picked at random, the default rps type */
    public static synchronized void randomizeRpsTypes() {
        Random random = new Random();
        // Makes (n+1)/2 picks for n loaded items, e.g. 7 items give 4 picks; each picked item gets
        // the NEUTRAL set through setRpsType.
        int count = ( itemsById.size() + 1 ) / 2;
        ArrayList<Uid> ids = new ArrayList<Uid>( itemsById.keySet() );
        for ( int i = 0; i < count; i++ ) {
            Uid itemId = (Uid) StringUtil.pickRandomFrom( ids, random );
            itemsById.get( itemId ).setRpsType( ElementSet.of( Aspect.NEUTRAL ) );
        }
    }

    /**
     * Item kind as used by createFromRow: 1 Sword, 2 Shield, 3 Gem, 5 Consumable, 6 BaseWeapon.
     */
    public int category;
    public Uid matchedItemId;
    private ElementSet rpsType;

    /**
     * Each constant's ordinal is a slot index in the stats list, so reordering or inserting
     * constants changes which slot each getter and setter reads.
     */
    private static enum S {
        LEVEL,
        XP,
        CNT,
        CNT_X,
        USD,
        spent,
        ItemVersion
        ;
    }

    /**
     * One-based position that selects the display name from the names resource and serves as the
     * second sort key in ItemComparator; initDeserialize2 reports items of one category that share
     * it.
     */
    public int order;

    /** List of stats */
    private List stats;

    /**
     * Set only by loadModelIfNeeded; create and loadModelWith return it when set but do not store
     * what they load.
     */
    private RenderNode hiResModel = null;

    private void initStats() {
        // The list is taken from Registry and cut to a six-slot view with subList; every item then
        // starts at level 1.
        stats = (List) Registry.get( -3299789141572873167L );
        stats = stats.subList( 0, 6 );

        setLevel( 1 );
        long[] idBits = new long[] { getId().getHigh(), getId().getLow() };
        stats.set( S.ItemVersion.ordinal(),  idBits );
    }

    public ElementSet getRpsType() {
        return rpsType;
    }

    public List getStats() {
        return stats;
    }

    public int getLevel() {
        return (Integer) stats.get( S.LEVEL.ordinal() );
    }

    private void setLevel( int level ) {
        stats.set( S.LEVEL.ordinal(), level );
    }

    public final int getXp() {
        return (Integer) stats.get( S.XP.ordinal() );
    }

    private void setXp( int xp ) {
        stats.set( S.XP.ordinal(), xp );
    }

    public int getCount() {
        return (Integer) stats.get( S.CNT.ordinal() );
    }

    private void setCount( int count ) {
        stats.set( S.CNT.ordinal(), count );
    }

    public int getExtra() {
        return (Integer) stats.get( S.CNT_X.ordinal() );
    }

    private void setExtra( int extra ) {
        stats.set( S.CNT_X.ordinal(), extra );
    }

    public int getUsed() {
        return (Integer) stats.get( S.USD.ordinal() );
    }

    private void setUsed( int used ) {
        stats.set( S.USD.ordinal(), used );
    }

    public int getSpent() {
        return (Integer) stats.get( S.spent.ordinal() );
    }

    private void setSpent( int used ) {
        stats.set( S.spent.ordinal(), used );
    }

    /**
     * id is assigned before initStats because initStats reads getId().
     */
    protected GameItem( Uid id ) {
        this.id = id;
        initStats();
    }

    protected GameItem( String[] names, String[] nextLine ) {
        super( names, nextLine );
        initStats();
    }

    /** Add the supplied field to the instance or to this */
    @Override
    protected boolean deserializeField(String field, String value) {

        // Fields the parent knows are consumed first; returning false leaves the field unhandled
        // for the caller.
        if (super.deserializeField(field, value)) {
            return true;
        }

        if ( field.equals( "category" ) ) {
            category = Integer.parseInt( value );
        } else if ( field.equals( "rpsType" ) ) {
            rpsType = ElementSet.parse( value );
            // Frozen after parsing; copyFrom gives each copy its own ElementSet through copy().
            rpsType.freeze();
        } else if ( field.equals( "matchedItemId" ) ) {
            matchedItemId = Uid.fromLabel( value );
        } else if ( field.equals( "order" ) ) {
            order = Integer.parseInt( value );
        } else {
            return false;
        }
        return true;
    }

    /** Copies the supplied fields */
    @Override
    protected void copyFrom( NamedModel namedModel ) {

        super.copyFrom( namedModel );
        // Throws ClassCastException when given a NamedModel that is not a GameItem.
        GameItem original = (GameItem) namedModel;
        this.category = original.category;
        this.matchedItemId = original.matchedItemId;
        this.rpsType = original.rpsType.copy();
    }

    private void setRpsType( ElementSet rpsType ) {
        this.rpsType = rpsType;
        ((ArrayList)stats).ensureCapacity( 10 );
    }

    public final void refresh2( Database db ) {
        // No-persist items keep their in-memory stats; others reload every stat plus victory
        // credit and regen start from the item's row.
        if ( isNoPersist() ) {
            log.debug( "skip refresh for ", id );
            return;
        }
        long t0 = SystemClock.uptimeMillis();
        VersionRecord row = db.getCounterTable().findItem( this );
        applyInventory( row );
        log.debug( "refresh() ", id, " sql ", SystemClock.uptimeMillis()-t0, " ms" );
    }

    protected void applyInventory( VersionRecord row ) {
        // Maps row columns onto stat slots: awarded to extra, purchased to count, used-purchased
        // to used, used-awarded to spent; xInt2 holds the victory credit.
        setExtra( row.nAwarded );
        setCount( row.nPurchased );
        setUsed( row.nUsedPurchased );
        setSpent( row.nUsedAwarded );

        setLevel( row.level );
        setXp( row.xp );

        victoryCredit = row.xInt2;

        tStartRegen = row.tStartRegen;
    }

    private long tStartRegen = 0;

    public long getTStartRegen() {

        log.assertTrue( isRegen(), "getTStartRegen for non-regen item" );

        return tStartRegen;
    }

    private int computeNUnused() {

        // E.g. 5 purchased and 2 awarded, with 3 used-purchased and 1 used-awarded, leave 3
        // unused; regenerated units are not included.
        return getCount() + getExtra() - getSpent() - getUsed();
    }

    public int getNUnused() {

        // Regen items must use getNUnusedAt instead, which adds units earned since tStartRegen.
        log.assertFalse( isRegen(), "getNUnused without tNow for regen item" );
        return computeNUnused();
    }

    public int getTotalUsed() {
        return getUsed() + getSpent();
    }

    public final boolean hasAny() {
        // True when anything was ever purchased or awarded, however much has been used since.
        return getExtra() + getCount() > 0;
    }

    public boolean hasUnused() {
        log.assertFalse( isRegen(), "hasUnused without tNow for regen item" );
        return getNUnused() > 0;
    }

    public final boolean hasAvailable() {
        // Only purchased units count here; awarded units and their use are ignored.
        return getCount() > getUsed();
    }

    private int victoryCredit = 0;

    public final int getVictoryCredit() {
        return victoryCredit;
    }

    public synchronized boolean useItem( int amount ) {
        boolean success = false;
        log.expectTrue( isConsumable(), "useItem ", this, " is not consumable" );
        log.assertFalse( isRegen(), "useItem without tNow for regen item" );
        Database database = new Database();
        database.beginTransaction();
        try {
            // The row is read inside the transaction and checked against amount, so the decision
            // uses the stored count rather than the cached stats.
            VersionRecord row = database.getCounterTable().findItem( this );
            if ( row.availableCount() >= amount ) {
                row.consume( amount );
                database.getCounterTable().saveItem( row );
                database.setTransactionSuccessful();
                success = true;
            } else {
                log.warn( "useItem insufficient inventory ", row);
            }
        } finally {
            database.endTransaction();
            // refresh2 runs after the transaction ends on success and failure alike, so the cached
            // stats match the stored row.
            refresh2( database );
        }
        log.debug( "useItem ", this, " x", amount, success ? " success " : " failure ", "; ", getNUnused(), " remain" );
        return success;
    }

    public final synchronized void raiseCountTo( int tot ) {
        // The cached count is a cheap precheck; the row is checked again inside the transaction,
        // which is marked successful even when nothing is written. E.g. tot 1 with a stored
        // purchased count of 0 writes 1, while a count of 2 is left as is.
        if ( getCount() < tot ) {
            Database database = new Database();
            database.beginTransaction();
            try {
                VersionRecord row = database.getCounterTable().findItem( this );
                if ( row.nPurchased < tot ) {
                    row.nPurchased = tot;
                    database.getCounterTable().saveItem( row );
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                refresh2( database );
            }
            log.debug( "setMin to ", tot );
        }
    }

    public final synchronized boolean useVictoryCredit( int count ) {
        boolean success = false;
        Database database = new Database();
        database.beginTransaction();
        try {
            VersionRecord row = database.getCounterTable().findItem( this );
            // xInt2 is the stored victory credit; it is reduced only when it covers count, so this
            // method never drives it below zero.
            if ( row.xInt2 >= count ) {
                row.xInt2 -= count;
                database.getCounterTable().saveItem( row );
                database.setTransactionSuccessful();
                success = true;
            } else {
                log.warn( "useVictoryCredit insufficient ", row);
            }
        } finally {
            database.endTransaction();
            refresh2( database );
        }
        log.debug( "useVictoryCredit ", this, " x", count, success ? " success " : " failure ", "; ", getVictoryCredit(), " remain" );
        return success;
    }

    public int getUnitSize() {
        return 1;
    }

    public void awardXp( int addXp ) {

        Database database = new Database();
        database.beginTransaction();
        try {
            VersionRecord row = database.getCounterTable().findItem( this );
            row.xp += addXp;
            // Level is derived from the new XP total rather than incremented, so one award can
            // raise it by several levels or by none.
            row.level = ScalingUtil.getLevelForXp( row.xp );
            database.getCounterTable().saveItem( row );
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            refresh2( database );
        }
        log.debug( "awardXp ", this, " +", addXp, " now ", getXp(), " XP, level ", getLevel() );
    }

    @Override
    protected void initDeserialize2() {
        super.initDeserialize2();

        int namesResourceId = getNamesResourceId();
        // The default id of zero skips naming and the duplicate-order check; overrides returning a
        // nonzero string-array id enable both.
        if ( namesResourceId != 0 ) {
            String[] names = StringUtil.getStringArray( namesResourceId );
            // order is one-based: order 3 takes names[2].
            if ( names.length >= order ) {
                setName( names[ order-1 ] );
            } else {
                log.report( "initDeserialize() order ", order, " exceeds resource names ", names );
            }
            // Every pair of registered items in this category is compared, so each duplicate is
            // reported twice, once from each side, and again whenever another item of the category
            // runs this.
            Collection<GameItem> values = itemsById.values();
            for ( GameItem me : values ) {
                if ( me.category == category ) {
                    for ( GameItem you : values ) {
                        if ( you.category == category && you != me ) {
                            if ( you.order == me.order ) {
                                log.report( "duplicate order: ", me, ", ", you );
                            }
                        }
                    }
                }
            }
        }
    }

    protected int getNamesResourceId() {
        return 0;
    }

    protected void onPreload() {
    }

    public boolean isEnabled() {
        return true;
    }

    protected RenderNode getCachedModel() {
        return hiResModel;
    }

    /** Creates if null, or returns the existing one if non-null */
    @Override
    public RenderNode create( ResourceCache cache ) {

        // Disabled items yield no model, and a stored hiResModel is returned as is; otherwise a
        // given cache supplies the model, and without one it is loaded blocking.
        if( !isEnabled() ) {
            return null;
        }

        if ( hiResModel != null ) {
            return hiResModel;
        }
        ResourceSource source = getAssetUrl( "_HiRes.obj" );

        return cache != null ? cache.getOrCreate(source) : ResourceLoader.loadBlocking2( source );
    }

    public RenderNode loadModel() {
        return loadModelWith(null);
    }

    public RenderNode loadModelWith(ResourceCache cache) {

        // Same checks as create, but uses the cache's default entry or a non-blocking load.
        if( !isEnabled() ) {
            return null;
        }

        if ( hiResModel != null ) {
            return hiResModel;
        }

        ResourceSource source = getAssetUrl( "_HiRes.obj" );

        return cache != null ? cache.getOrCreateDefault(source) : ResourceLoader.loadNonBlocking2( source );
    }


    public void loadModelIfNeeded() {

        // Skips items with an empty asset path and stores the loaded model, so later calls and
        // getCachedModel reuse it.
        if ( hiResModel == null
            && !StringUtil.isEmptyString( getAssetPath() ) ) {
            hiResModel = loadModel();
        }
    }

    /** Lowest level the item is granted at. */
    public int getMinLevel() {
        return 1;
    }

    public boolean isUsable() {
        return isEnabled();
    }

    public boolean isConsumable() {
        return false;
    }

    @Override
    public void addToLocalDb2() {

        log.expectFalse( id.isNoPersist(), "addToLocalDb for non-persisted ", id );
        // A duplicate id is reported but still replaces the earlier item in the map.
        if ( itemsById.containsKey( id ) ) {
            log.report( "addToLocalDb() " + id + " already exists" );
        }
        itemsById.put( id, this );
    }

    protected void markStale() {
        locked = false;
        visible = true;
    }

    /** Whether more items accumulate over time */
    public boolean isRegen() {
        return false;
    }

    public int getRegenCap() {
        return 0;
    }

    public int getRegenPeriod() {
        return 0;
    }

    protected int computeRegen( NetworkTime tNow, long tSr, int nCurrent ) {

        // Times are milliseconds and the period is seconds; only whole periods count, capped at
        // the headroom below getRegenCap. E.g. period 600, cap 5, nCurrent 2, 1900 s elapsed: 3
        // periods, headroom 3, award 3. A null tNow or a start time in the future gives 0.
        log.assertTrue( isRegen(), "computeNRegen not regen" );
        if (tNow == null) {
            return 0;
        }
        long elapsedSeconds = ( tNow.value -tSr ) / 1000;
        if ( elapsedSeconds < 0 ) {
            elapsedSeconds = 0;
        }
        long iPeriods = elapsedSeconds / getRegenPeriod();
        long nAward = Math.min( Math.max( getRegenCap() - nCurrent, 0 ), iPeriods );
        return (int) nAward;
    }

    public int getNUnusedAt( NetworkTime tNow ) {

        // Non-regen items get the plain stored count; regen items add the computeRegen award,
        // which is 0 when tNow is null.
        int nUnused = computeNUnused();
        if ( isRegen() ) {
            int nAward = computeRegen( tNow, getTStartRegen(), nUnused );
            nUnused += nAward;
        }
        return nUnused;
    }

    /** -1 if not applicable */
    public int getSecondsToNext( NetworkTime tNow ) {

        if ( !isRegen() || tNow == null ) {
            return -1;
        }

        long tSr = getTStartRegen();

        int nCurrent = computeNUnused();
        // cap here is headroom, not the cap itself. E.g. period 600, headroom 3, 1000 s elapsed: 1
        // period, 400 s into the next, so 200 is returned; from 1800 s on it returns -1.
        int cap = Math.max( getRegenCap() - nCurrent, 0 );

        long elapsedSeconds = ( tNow.value -tSr ) / 1000;
        if ( elapsedSeconds < 0 ) {
            elapsedSeconds = 0;
        }
        long iPeriods = elapsedSeconds / getRegenPeriod();
        if ( iPeriods >= cap ) {
            return -1;
        }

        long fraction = elapsedSeconds - iPeriods * getRegenPeriod();
        return (int) ( getRegenPeriod() - fraction );
    }

    public final synchronized boolean useRegen( NetworkTime tNow, int amount ) {

        if ( !isRegen() ) {
            // Non-regen items are handled by useItem.
            return useItem( amount );
        }

        if ( tNow == null ) {
            log.error( "useItem for regen item without tNow?" );
            return false;
        }

        boolean success = false;
        Database database = new Database();
        database.beginTransaction();
        try {
            VersionRecord row = database.getCounterTable().findItem( this );

            {
                // Regenerated units are spent first; only the part of amount beyond them is
                // charged to the stored counts through consume.
                int nRaw = row.availableCount();
                int nAward = computeRegen( tNow, row.tStartRegen, nRaw );
                int nEffective = nRaw + nAward;

                if ( amount <= nEffective ) {
                    boolean regenAtCap = nEffective >= getRegenCap();
                    int nFinal = Math.min( amount, nAward );
                    if ( regenAtCap ) {
                        // At or above cap the clock restarts from tNow, keeping unspent awards as
                        // elapsed periods. E.g. period 600 s, cap 5, nRaw 3, nAward 2, amount 1:
                        // nFinal 1, start becomes tNow minus 600000 ms, so one award is still
                        // pending.
                        row.tStartRegen = tNow.value - ( nAward - nFinal ) * ( getRegenPeriod() * 1000L );
                    } else {
                        // Below cap the start moves forward by exactly the periods spent, keeping
                        // partial progress. E.g. period 600 s, cap 5, nRaw 1, 1900 s elapsed,
                        // nAward 3, amount 2: start moves 1200000 ms, leaving 700 s and one
                        // pending award, so 2 remain.
                        row.tStartRegen = nFinal * ( getRegenPeriod() * 1000L ) + row.tStartRegen;
                        log.expectTrue( row.tStartRegen <= tNow.value, "tSR < tN? ", row, "; ", tNow );
                    }
                    // E.g. amount 4 with nAward 2 charges 2 to the stored row.
                    int nAmountCharge = amount - nFinal;
                    row.consume( nAmountCharge );
                    database.getCounterTable().saveItem( row );
                    database.setTransactionSuccessful();
                    success = true;
                } else {
                    log.error( "useItem insufficient ", nRaw, " + ", nAward, " = ", nEffective, " < ", amount, " ", row);
                }
            }
        } finally {
            database.endTransaction();
            refresh2( database );
        }

        log.debug( "useItem ", this, " x", amount, success ? " success " : " failure ", "; ", getNUnusedAt( tNow ), " remain" );
        return success;
    }
}
