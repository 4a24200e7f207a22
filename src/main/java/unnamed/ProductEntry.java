/*
 * Defines the shop catalogue: every purchasable product, its prices, the game items it grants and
 * its sale state. loadAll builds each entry through the typed factory helpers, whose shared
 * private constructor registers it in both allProducts and productsById; it then attaches stored
 * rows and freezes the sorted list. Lookups, discount and price checks, purchase and sword upgrade
 * all read that catalogue. Purchases and upgrades run inside a Database transaction and reload the
 * cached row afterwards. Per-entry data sits in the values list: prices in slots 0 and 1, amounts
 * from slot 2, a hash in slot 5 and source keys in slot 6.
 */
package unnamed;

import com.garvinex.swords.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ProductEntry extends NamedModel {
    /**
     * Shared by every entry and by the static helpers for assertions and silent error logging.
     */
    private static final Logger log = new Logger(ProductEntry.class);

    // Health
    public static ProductEntry healthPotion1;
    public static ProductEntry healthPotion8;
    public static ProductEntry highHealthPotion1;
    public static ProductEntry highHealthPotion4;

    // Combat effects
    public static ProductEntry fullPowerPotion1;
    public static ProductEntry fullPowerPotion5;
    public static ProductEntry speedPotion1;
    public static ProductEntry speedPotion3;
    public static ProductEntry powerAttackPotion10;
    public static ProductEntry ultraBlockPotion1;
    public static ProductEntry defensePack;

    // Equipment upgrades
    public static ProductEntry lightningUpgrade;
    public static ProductEntry bubblesUpgrade;
    public static ProductEntry frostUpgrade;

    // New weapons
    public static ProductEntry swordVsOrc;
    public static ProductEntry swordVsGargoyle;
    public static ProductEntry swordVsSkeleton;
    public static ProductEntry swordVsSpectral;
    public static ProductEntry swordVsRps2;
    public static ProductEntry swordVsRps5;

    // Gems
    public static ProductEntry gemOne;
    public static ProductEntry gemTwo;
    public static ProductEntry gemThree;
    public static ProductEntry gemFour;
    public static ProductEntry gemFive;
    public static ProductEntry gemSix;
    public static ProductEntry gemSeven;

    // Gold purchases
    public static ProductEntry goldPack30;
    public static ProductEntry goldPack100;
    public static ProductEntry goldPack230;
    public static ProductEntry goldPack500;
    public static ProductEntry goldPack1000;

    // Silver purchases
    public static ProductEntry silverPlaceholder;
    public static ProductEntry silverPack300;
    public static ProductEntry silverPack1500;
    public static ProductEntry silverPack3500;
    public static ProductEntry silverPack10000;

    public static ProductEntry guideBook50;
    public static ProductEntry energyPack10;
    public static ProductEntry energyPack50;

    // Full game
    public static ProductEntry fullGame;


    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    static public ProductEntry getDefaultItem() {
        return healthPotion1;
    }

    /**
     * Both helpers below return the same entry that getBaseSilver uses as the reference silver
     * pack.
     */
    static public ProductEntry getSilverMedium() { return silverPack1500; }
    static public ProductEntry getSilverDefault() { return silverPack300; }

    static public ProductEntry getBaseSilver() {
        return silverPack300;
    }

    /**
     * Reference gold pack: validatePrices takes its store price per unit as the base gold rate.
     */
    static public ProductEntry getBaseGold() {
        return goldPack30;
    }


    /**
     * Stays null until loadAll runs; after loadAll it is sorted and unmodifiable, and the
     * constructor adds to it, so loadAll must create it first.
     */
    private static List<ProductEntry> allProducts;
    /**
     * Keyed by each entry's id and filled from the constructor through addToLocalDb2; findById
     * reads only this map.
     */
    private static HashMap<Uid,ProductEntry> productsById = new HashMap<Uid,ProductEntry>();

    // Creates all products and restores their stored state
    static public synchronized void loadAll() {
        // Fails the assertion if called a second time, because the list is already set and entries
        // would be registered twice.
        log.assertNull(allProducts, "dp01");

        // Must exist before the first factory call, because the constructor checks and appends to
        // this list.
        allProducts = new ArrayList<ProductEntry>();

        // Arguments after the description are: source item, quantity, bonus percent, gold price,
        // silver price and the expected hash that verifyHash compares against.
        healthPotion1       = createPotion(AppConstants.HP_LOW_1, 124, R.string.hpLow1, R.string.productHealDescription, Consumable.healingPotionId, 1,     0,  0, 15,   -68395051);
        healthPotion8       = createPotion(AppConstants.HP_LOW_8, 125, R.string.hpLow8, R.string.productHealDescription, Consumable.healingPotionId, 8,     33, 0, 90,  603651224);
        highHealthPotion1   = createPotion(AppConstants.HP_HIGH_1, 144, R.string.hpHigh1, R.string.productHealDescription, Consumable.largeHealingPotionId, 1,  0, 0, 50,  1509046380);
        highHealthPotion4   = createPotion(AppConstants.HP_HIGH_4, 145, R.string.hpHigh4, R.string.productHealDescription, Consumable.largeHealingPotionId, 4,  33, 0, 150, -717755315);
        ultraBlockPotion1   = createPotion(AppConstants.ULTRA_BLOCK_1, 154, R.string.ultraBlock1, R.string.productUltraBlockDescription, Consumable.durationPotionId, 1,  0, 0, 50, -1065777863);

        // Built as a timed potion with one source (duration potions, amount 4); the next line adds
        // a second source.
        defensePack = createTimedPotion(AppConstants.DEFENSE_PACK, 155, R.string.defensePack48, R.string.productDefensePackDescription, Consumable.durationPotionId, 4, 33, 0, 240, 761194136);
        // Adds healing potions with amount 8 as the second source, making levelCount 2 so this
        // entry counts as multi-source. This must run before anything calls getAmounts or
        // getSources, since both cache their first result.
        defensePack.addSourceWithLevel(Consumable.healingPotionId, 8);

        fullPowerPotion1    = createPotion(AppConstants.FULL_POWER_1, 164, R.string.fullPower1, R.string.productPowerUpDescription, Consumable.bonusPotionId, 1, 0, 3, 0, 310252694);
        fullPowerPotion5    = createPotion(AppConstants.FULL_POWER_5, 165, R.string.fullPower5, R.string.productPowerUpDescription, Consumable.bonusPotionId, 5, 50, 10, 0, -485935161);
        speedPotion1        = createPotion(AppConstants.SPEED_1, 184, R.string.speed1, R.string.productSpeedDescription, Consumable.speedPotionId, 1, 0, 5, 0, 776996884);
        speedPotion3        = createPotion(AppConstants.SPEED_3, 185, R.string.speed3, R.string.productSpeedDescription, Consumable.speedPotionId, 3, 50, 10, 0, 371853888);
        powerAttackPotion10 = createPotion(AppConstants.POWER_ATTACK_10, 190, R.string.powerAttack10, R.string.productPowerAttackDescription, Consumable.rarePotionId, 10, 0, 0, 250, -1717601318);

        // Equipment upgrades
        lightningUpgrade    = createUpgrade(AppConstants.UPGRADE_LIGHTNING, 210, R.string.upgradeLightning, ElementKind.LIGHTNING, 50, 0, 759484687);
        // Upgrades carry no source item; each stores its ElementKind, which createEffect later
        // maps to an Element.
        bubblesUpgrade      = createUpgrade(AppConstants.UPGRADE_BUBBLES, 220, R.string.upgradeBubbles, ElementKind.BUBBLES, 50, 0, 570337273);
        frostUpgrade        = createUpgrade(AppConstants.UPGRADE_FROST, 230, R.string.upgradeFrost, ElementKind.FROST, 50, 0, 1258789171);

        // new swords
        swordVsOrc          = createSword(AppConstants.SWORD_VS_ORC, 250, R.string.productBuySwordVsOrc, ItemIds.SWORD_ORC ,30, 2054319130);
        // Sword products grant one of the listed sword item (amount 1) for the given gold price,
        // with no silver price.
        swordVsGargoyle     = createSword(AppConstants.SWORD_VS_GARGOYLE, 251, R.string.productBuySwordVsGargoyle, ItemIds.SWORD_GARGOYLE,30, -702692843);
        swordVsSkeleton     = createSword(AppConstants.SWORD_VS_SKELETON, 252, R.string.productBuySwordVsSkeleton, ItemIds.SWORD_SKELETON,30, 1494291242);
        swordVsSpectral     = createSword(AppConstants.SWORD_VS_SPECTRAL, 253, R.string.productBuySwordVsSpectral, ItemIds.SWORD_SPECTRAL,40, 1706965447);
        swordVsRps2    = createSword(AppConstants.SWORD_VS_RPS2, 254, R.string.productBuySwordVsRps2, ItemIds.SWORD_RPS2,50, -967301812);
        swordVsRps5    = createSword(AppConstants.SWORD_VS_RPS5, 255, R.string.productBuySwordVsRps5, ItemIds.SWORD_RPS5,80, -1418371264);

        // guide
        guideBook50         = createGuide(AppConstants.GUIDE_50, 280, R.string.guide50, 50, 10, 0, -1950132473);

        //energy
        energyPack10         = createEnergyGuide(AppConstants.ENERGY_10, 290, R.string.energy10, 10, 0, 20, 0, -1948476726);

        // Energy packs grant CombatEnergy with an amount and bonus percent; the 10-pack above
        // costs 20 gold, this one 80.
        energyPack50         = createEnergyGuide(AppConstants.ENERGY_50, 291, R.string.energy50, 50, 25, 80, 0, -12547830);

        // gems
        gemOne = createGem(AppConstants.GEM_1, 310,0 , R.string.productGemDescription, Gem.GEM_KEY_1, 1, 0, 5, 0, -705661515);
        // Gems pass name id 0, so getName falls back to the name of the gem source item.
        gemTwo = createGem(AppConstants.GEM_2, 311,0 , R.string.productGemDescription, Gem.GEM_KEY_2, 1, 0, 5, 0, -813590415);
        gemFour = createGem(AppConstants.GEM_3, 312,0 , R.string.productGemDescription, Gem.GEM_KEY_3, 1, 0, 5, 0, -914272606);
        gemThree = createGem(AppConstants.GEM_4, 313 ,0 , R.string.productGemDescription, Gem.GEM_KEY_4, 1, 0, 5, 0, -136730854);
        gemFive = createGem(AppConstants.GEM_5, 314 ,0 , R.string.productGemDescription, Gem.GEM_KEY_5, 1, 0, 5, 0, 852590963);
        gemSix = createGem(AppConstants.GEM_6, 315 ,0 , R.string.productGemDescription, Gem.GEM_KEY_6, 1, 0, 5, 0, -2098946545);
        gemSeven = createGem(AppConstants.GEM_7, 316 ,0 , R.string.productGemDescription, Gem.GEM_KEY_7, 1, 0, 15, 0, -712831699);

        // Gold packs
        goldPack30 = createGold(AppConstants.GOLD_30, 504, AppConstants.SKU_GOLD_30,   30, 0, 299, 1554016086);
        // Currency packs are bought through the store key given as the third argument, so their
        // in-game gold and silver prices are 0; the number after the bonus percent goes to the
        // constructor's maxTier slot.
        goldPack100 = createGold(AppConstants.GOLD_100, 505, AppConstants.SKU_GOLD_100,  100, 0, 999, -1981165020);
        goldPack230 = createGold(AppConstants.GOLD_230, 506, AppConstants.SKU_GOLD_230,  230, 15, 1999, -498346536);
        goldPack500 = createGold(AppConstants.GOLD_500, 507, AppConstants.SKU_GOLD_500, 500, 25, 3995, 1003122838);
        goldPack1000 = createGold(AppConstants.GOLD_1000, 508, AppConstants.SKU_GOLD_1000, 1000, 30, 7495,-327868654);

        // Silver packs
        silverPlaceholder = createSilver(AppConstants.SILVER_PLACEHOLDER, 550, AppConstants.SKU_SILVER_PLACEHOLDER, 0, 0, 0, -1711649445);
        // Each silver pack's bonus percent is later checked against its store price by
        // validatePrices.
        silverPack300 = createSilver(AppConstants.SILVER_300, 604, AppConstants.SKU_SILVER_300, 300, 0, 199, 229680710);
        silverPack1500 = createSilver(AppConstants.SILVER_1500, 605, AppConstants.SKU_SILVER_1500, 1500, 0, 999, -1704013700);
        silverPack3500 = createSilver(AppConstants.SILVER_3500, 606, AppConstants.SKU_SILVER_3500, 3500, 15, 1999, -1466836404);
        silverPack10000 = createSilver(AppConstants.SILVER_10000, 607, AppConstants.SKU_SILVER_10000, 10000, 30, 4995, -1908316787);

        // full game
        fullGame = createGame(AppConstants.FULL_GAME, AppConstants.SKU_FULL_GAME, R.string.productFullGameName, R.string.productFullGameDescription, 299, 1404654253);

        // Restore the stored state of each product
        List<ProductRow> records = new Database().getStatTable().loadAll();
        // Any row whose id matches no product is logged at debug level and ignored.
        for(ProductRow record : records) {
            // Rows are matched only after every product exists, since findById reads the map
            // filled by addToLocalDb2().
            ProductEntry entry = ProductEntry.findById(record.itemId);
            // A matched row becomes the entry's cached record, so sale and owned-count getters
            // read it without a database call.
            if( entry != null ) {
                entry.setRecord(record);
            }
            else {
                log.debug("Did not find match for ", record.itemId);
            }
        }

        // Make the list permanent to prevent future additions
        Collections.sort(allProducts, new TypeOrderComparator());
        // Sorting with TypeOrderComparator fixes the order later lookups iterate in; after
        // wrapping, an add through this reference throws UnsupportedOperationException.
        allProducts = Collections.unmodifiableList(allProducts);
    }

    // Invoked by the constructor
    @Override
    public void addToLocalDb2() {
        // A non-null previous value means two products derived the same id from their keys; that
        // trips the assertion but the new entry still replaces the old one in the map.
        ProductEntry old = productsById.put(id, this);
        log.assertNull(old, "dup?");
    }

    /**
     * Null before loadAll has run.
     */
    public static List<ProductEntry> getAll() {
        return allProducts;
    }

    /**
     * Returns null for an unknown id.
     */
    public static ProductEntry findById(Uid id) {
        ProductEntry entry = productsById.get(id);
        return entry;
    }

    /**
     * Matches against the store key (requiredProduct), so entries bought with in-game currency,
     * whose key is null, are never found here. Empty or null input returns null without scanning.
     */
    public static ProductEntry findByKey(String key) {
        if( !StringUtil.isEmptyString(key)) {
            for(ProductEntry entry : getAll() ) {
                if( key.equals(entry.getKey())) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as findByKey: the argument is compared to the store key, not to the displayed
     * description.
     */
    public static ProductEntry findByName(String description) {
        return findByKey(description);
    }

    /**
     * Picks only CURRENCY entries, in list order; the silver placeholder is one of them.
     */
    public static ArrayList<ProductEntry> getSellable() {
        ArrayList<ProductEntry> result = new ArrayList<ProductEntry>();
        for(ProductEntry entry : ProductEntry.getAll() ) {
            if( entry.isCurrency() )
                result.add(entry);
        }
        return result;
    }

    /**
     * Builds a fresh list each call, so appending fullGame here leaves getSellable results
     * untouched.
     */
    public static ArrayList<ProductEntry> getSellableWithFullGame() {
        ArrayList<ProductEntry> result = getSellable();
        result.add(ProductEntry.fullGame);
        return result;
    }

    /**
     * Multi-source bundles are skipped, and the comparison is by identity against the first source
     * only. A null argument gives an empty list.
     */
    public static ArrayList<ProductEntry> getForSource(GameItem s) {
        ArrayList<ProductEntry> result = new ArrayList<ProductEntry>();
        if( s != null ) {
            for(ProductEntry o : ProductEntry.getAll() ) {
                // For example defensePack, with two sources, is never returned even when asked for
                // duration potions.
                if( o.isMultiSource() )
                    continue;
                if( o.getSource() == s )
                    result.add(o);
            }
        }
        return result;
    }

    // Tries to find any owned upgrade
    public static ProductEntry findOwnedUpgrade() {
        // Returns the first upgrade, in sorted list order, whose stored row shows at least one
        // unused item.
        for(ProductEntry entry : ProductEntry.getAll() ) {
            if( entry.isUpgrade() && entry.getOwnedCount() > 0 ) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Accepts 0 to 1000 inclusive. Out-of-range values are only logged; callers decide whether to
     * act on the false result.
     */
    static public boolean checkGoldRange(int v, Object diag) {
        boolean ok = (v >= 0) && v <= 1000;
        if( !ok )
            logInvalid("invalid g " + v, diag);
        return ok;
    }

    /**
     * Accepts 0 to 10000 inclusive, matching the largest silver pack; like the gold check it only
     * logs.
     */
    static public boolean checkSilverRange(int v, Object diag) {
        boolean ok = (v >= 0) && v <= 10000;
        if( !ok )
            logInvalid("invalid s " + v, diag);
        return ok;
    }

    /**
     * Given a product, the log line also carries its id, description and prices; any other
     * diagnostic object, such as a store key or resource id, is logged as is.
     */
    private static void logInvalid(String display, Object diag) {
        if( diag instanceof ProductEntry ) {
            ProductEntry o = (ProductEntry) diag;
            log.errorSilent(display, " ", o.id, " ", o.getDescription(), " ps ", o.getSilverPrice(), " pg ", o.getGoldPrice(),
                    " sd ", o.values.get(-15), " sg ", o.values.get(5));
        }
        else
            log.errorSilent(display, " ", diag);
    }


    /**
     * Gold packs set no in-game price and point their single source at the primary currency item,
     * which makes isGold true. The range check reports the store key when the amount is out of
     * bounds.
     */
    private static ProductEntry createGold(AppConstants key, int order, AppConstants requiredProduct, int amount, int percent, int gold, int hash) {
        checkGoldRange(amount, requiredProduct);
        return new ProductEntry(key,
                ItemCategory.CURRENCY,
                order,
                0,
                R.string.productGoldDescription,
                requiredProduct,
                GameItem.getPrimaryInstance().getId(),
                0,
                0,
                amount,
                percent,
                null,
                gold,
                hash,
                false);
    }

    /**
     * Same as createGold but for the secondary currency item, so isSilver is true for these
     * entries.
     */
    private static ProductEntry createSilver(AppConstants key,int order, AppConstants requiredProduct, int amount, int percent, int gold, int hash) {
        checkSilverRange(amount, requiredProduct);
        return new ProductEntry(key,
                ItemCategory.CURRENCY,
                order,
                0,
                R.string.productSilverDescription,
                requiredProduct,
                GameItem.getSecondaryInstance().getId(),
                0,
                0,
                amount,
                percent,
                null,
                gold,
                hash,
                false);
    }

    /**
     * The full-game entry has order 0, no source and no amount, and its store key makes the
     * constructor mark it hidden.
     */
    private static ProductEntry createGame(AppConstants key, AppConstants requiredProduct, int name, int description, int gold, int hash) {
        return new ProductEntry(key,
                ItemCategory.GAME,
                0,
                name,
                description,
                requiredProduct,
                null,
                0,
                0,
                0,
                0,
                null,
                gold,
                hash,
                false);
    }

    /**
     * Potions are bought with in-game currency: no store key is passed, so isFree is true and
     * getPrice works for them.
     */
    private static ProductEntry createPotion(AppConstants key, int order, int name, int description, Uid itemId, int nQuantity, int percent, int g, int s, int hash) {
        checkGoldRange(g, name);
        checkSilverRange(s, name);
        return createItem(key, ItemCategory.POTION, order, name, description, itemId, nQuantity, percent, g, s, hash, false);
    }

    /**
     * Differs from createPotion only in the final flag passed to createItem.
     */
    private static ProductEntry createTimedPotion(AppConstants key,int order, int name, int description, Uid itemId, int nQuantity, int percent, int g, int s, int hash) {
        checkGoldRange(g, name);
        checkSilverRange(s, name);
        return createItem(key, ItemCategory.POTION, order, name, description, itemId, nQuantity, percent, g, s, hash, true);
    }


    /**
     * Gems go through createItem with GEM as category.
     */
    private static ProductEntry createGem(AppConstants key,int order, int nameId, int descriptionId, Uid key1, int count, int percent, int g, int s, int hash) {
        checkGoldRange(g, nameId);
        checkSilverRange(s, nameId);
        return createItem(key, ItemCategory.GEM, order ,nameId, descriptionId, key1, count, percent, g, s, hash, false);
    }

    /**
     * Shared path for potions and gems: one source key1 with amount count, prices g and s, and no
     * store key or effect.
     */
    private static ProductEntry createItem(AppConstants key, ItemCategory category, int order,int nameId, int descriptionId, Uid key1, int count, int percent, int g, int s, int hash, boolean expires) {
        checkGoldRange(g, nameId);
        checkSilverRange(s, nameId);
        return new ProductEntry(key, category,order, nameId, descriptionId, null, key1, g, s, count, percent, null, 0, hash, expires);
    }

    /**
     * No source id is passed, so levelCount stays 0 and the special element is what identifies the
     * upgrade.
     */
    private static ProductEntry createUpgrade(AppConstants key,int order, int nameResId, ElementKind special, int g, int s, int hash) {
        checkGoldRange(g, nameResId);
        checkSilverRange(s, nameResId);
        return new ProductEntry(key, ItemCategory.UPGRADE, order,nameResId, R.string.productUpgradeDescription, null, null, g, s, 0, 0, special, 0, hash, false);
    }

    /**
     * Only the gold price is checked, with the key as diagnostic; the silver price is fixed at 0
     * and the amount at 1.
     */
    private static ProductEntry createSword(AppConstants key ,int order, int nameResId, Uid key1, int g, int hash) {
        checkGoldRange(g, key);
        return new ProductEntry(key, ItemCategory.SWORD, order,0, nameResId, null, key1, g, 0, 1, 0, null, 0, hash, false);
    }

    /**
     * Guides grant GuidePurchase.GUIDE_KEY with baseAmount units.
     */
    private static ProductEntry createGuide(AppConstants key, int order, int nameResId, int baseAmount, int g, int s, int hash) {
        checkGoldRange(g, nameResId);
        checkSilverRange(s, nameResId);
        return new ProductEntry(key,ItemCategory.GUIDE,order, nameResId, R.string.productGuideDescription, null, GuidePurchase.GUIDE_KEY, g, s, baseAmount, 0, null, 0, hash, false);
    }

    /**
     * Uses the GUIDE category as well, with CombatEnergy.ENERGY_ID as source and an optional bonus
     * percent.
     */
    private static ProductEntry createEnergyGuide(AppConstants key, int order, int nameResId, int baseAmount, int basePercent, int g, int s, int hash) {
        checkGoldRange(g, nameResId);
        checkSilverRange(s, nameResId);
        return new ProductEntry(key,ItemCategory.GUIDE,order, nameResId, R.string.productEnergyDescription, null, CombatEnergy.ENERGY_ID, g, s, baseAmount, basePercent, null, 0, hash, false);
    }


    /**
     * Rounds down after adding 0.1 to absorb float error, then snaps results above 10 down to a
     * multiple of 5. Example: base 90, percent 33 gives 0.67 * 90 = 60.3, plus 0.1 floors to 60,
     * already a multiple of 5. Base 8, percent 50 gives 4, left unsnapped.
     */
    private static int applyDiscount(int base, int percent) {
        // For example base 50 with 33 percent: 33.5 plus 0.1 floors to 33, which the next step
        // snaps to 30.
        int d = (int) Math.floor( (float)(100 - percent) / 100f * base + 0.1f);
        if( d > 10 ) {
            d = (d / 5 ) * 5; // snap prices to a multiple of 5 once above 10.
        }
        return d;
    }

    // Call this during the initialization step after pulling item prices from the store.
    public static void validatePrices() {
        // Derived percents are snapped to steps of this size.
        final int percentStep = 5;
        ArrayList<ProductEntry> products = new ArrayList<ProductEntry>();

        // Collects non-placeholder currency packs; a single one without a store price label ends
        // the whole check, so partial store data leaves every override unset.
        for(ProductEntry o : ProductEntry.getAll()) {
            if( ! o.isCurrency() )
                continue;
            if( o.isPlaceholder() )
                continue;

            if( o.getPriceLabel() == null )
                return;

            products.add(o);
        }

        // Cache the base product prices now
        ProductEntry baseSilver = ProductEntry.getBaseSilver();
        // Rates are store price digits per unit of currency; a label of "1.99" on the 300-silver
        // base pack gives 199 / 300, about 0.6633.
        ProductEntry baseGold = ProductEntry.getBaseGold();
        double baseSilverRate = baseSilver.parsePrice() / baseSilver.getBaseAmount();
        double baseGoldRate = baseGold.parsePrice() / baseGold.getBaseAmount();
        // A zero rate means a base label had no digits; dividing by it below would give infinite
        // or NaN results, so nothing is checked.
        boolean invalidPrices = baseSilverRate == 0 || baseGoldRate == 0;
        if (invalidPrices) {
            log.errorSilent("Base ", baseSilver, " ", baseSilver.parsePrice(), " ", baseSilver.getPriceLabel(),
                    "; ", baseGold, " ", baseGold.parsePrice(), " ", baseGold.getPriceLabel(), "; ", Locale.getDefault());
            return;
        }

        // Example: the 3500-silver pack at "19.99" parses to 1999; 1999 / 0.6633 buys about 3013.6
        // at the base rate, giving about 486.4 extra units, or 16.14 percent. That snaps to 15,
        // which matches its base percent, so 15 becomes its override.
        for(ProductEntry o : products) {
            double pr = o.parsePrice();
            double baseRate = o.isGold() ? baseGoldRate : baseSilverRate;
            ProductEntry base = o.isGold() ? baseGold : baseSilver;

            // Integer base amount and double rate yield a double here, so no truncation happens
            // before the percent math.
            double bq = pr / baseRate; // amount this price buys at the base rate

            double amtBonus = o.getBaseAmount() - bq; // additional items beyond the base rate
            double xPercent = 100.0 * amtBonus / bq; // expansion percent - effective discount

            // Adding 0.5 rounds 16.14 to 16.64 before flooring by 5, giving 3 steps, that is 15.
            int rPercent = (int) Math.floor((0.5 + xPercent) / percentStep) * percentStep; // snap to a multiple of percentStep
            if( rPercent < 10 ) {
                // below the minimum discount
                rPercent = 0;
            }

            // The derived percent is accepted when within 10 of the coded base percent; a base
            // pack must also reproduce its own percent exactly. A rejected entry keeps
            // overridePercent at -1 and only gets logged.
            if( Math.abs(rPercent - o.basePercent) < 10 && (o != base || rPercent == base.basePercent) ) {
                o.overridePercent = rPercent;
                continue;
            }
            log.errorSilent("Bad lP ", o, " bq ", bq, ", eq ", amtBonus, ", x% ", xPercent, ", r% ", rPercent, " vs ", o.basePercent, " ", Locale.getDefault(), " lP ", o.getPriceLabel(), " blP ", base.getPriceLabel());
        }
    }




    // - - - - - - - -  - - - - - - - - - - - - - - - - - - - - - - - - -

    final int order;
    /**
     * Raw list view into shared Registry storage; slots are read with casts, so each slot must
     * hold the type its getter expects.
     */
    private final List values;	// 0 gold, 1 silver, 2.. amounts, 5 hash, 6 source keys
    /**
     * Compared by identity in the isCurrency, isGem and other type checks.
     */
    final ItemCategory type;

    /**
     * Zero means no name resource: getName then builds the name from the amount or the source
     * item.
     */
    private final int nameRes;
    private final int descriptionRes;

    /**
     * Number of sources, and of amount slots starting at index 2; 1 when a source id is given, 2
     * after addSourceWithLevel, 0 for upgrades and the full game.
     */
    private int levelCount;
    /**
     * Written only by validatePrices; getPercent prefers it over basePercent when not -1.
     */
    private int overridePercent = -1;	 // -1 for no override
    /**
     * Bonus percent fixed at construction, for example 15 for the 3500-silver pack.
     */
    private final int basePercent;
    /**
     * Receives the last currency argument from createGold and createSilver and 0 from the other
     * factories.
     */
    private final int maxTier;

    /**
     * True only for entries whose store key is the full-game key; isVisible then returns false and
     * the promo preference helpers require it.
     */
    private final boolean hidden;

    /**
     * Store key; null marks a product bought with in-game gold or silver, which isFree, getPrice,
     * canAfford and purchase all test for.
     */
    private final AppConstants requiredProduct;
    /**
     * Replaced through setDescription; getDescription returns the resource string, not this field.
     */
    private String description;
    /**
     * Store-provided price text; validatePrices and parsePrice read digits from it.
     */
    private String priceLabel;
    private long priceTimestamp;
    private String priceCurrency;
    /**
     * Locally started sale window, separate from the stored tSaleStart in the record; set by
     * startSale and cleared by endSale.
     */
    private NetworkTime saleStart;
    private int saleDuration;
    private boolean isGold;
    private boolean isSilver;

    /**
     * Filled by loadAll or loadRecord; getRecord substitutes a default row while it is null.
     */
    private ProductRow cachedRecord = null;	// db state, see loadRecord();
    /**
     * Both caches are built once on first use and never cleared.
     */
    private List<GameItem> cachedSources = null;
    private List<Integer> cachedAmounts = null;
    /**
     * Only upgrades receive a non-null kind; createEffect switches on it.
     */
    private final ElementKind effect;


    /**
     * This is called only from loadAll, and allProducts must already be non-null. addToLocalDb2() runs
     * last so that the id and values are set before the entry enters productsById.
     */
    private ProductEntry(AppConstants key, ItemCategory category, int order,int nameId, int descriptionId, AppConstants requiredProduct, Uid key1, int g, int s, int baseAmount, int basePercent, ElementKind effect, int maxTier, int hash, boolean expires) {
        // The id comes from the key's value, so two keys with the same value collide in
        // productsById.
        this.id = Uid.fromLabel( key.getValue() );
        this.order = order;

        // Slots 0 to 4 are overwritten below, slot 5 receives the hash, and slot 6 is read by
        // appendSourceKey.
        this.values = ((List)Registry.get(-3299789141572873167l)).subList(0, 6);
        this.setGoldPrice(g);
        this.setSilverPrice(s);
        this.nameRes = nameId;
        this.descriptionRes = descriptionId;
        this.requiredProduct = requiredProduct;
        this.type = category;
        // Compared by identity, which works because AppConstants values are referenced directly.
        this.hidden = this.requiredProduct == AppConstants.SKU_FULL_GAME;
        // Gold and silver flags come from comparing the source id with the two currency items;
        // both stay false when key1 is null.
        this.isGold =  GameItem.getPrimaryInstance().getId().equals(key1);
        this.isSilver =  GameItem.getSecondaryInstance().getId().equals(key1);


        // A single source means one amount slot, stored at index 2 just below.
        if(key1 != null) {
            appendSourceKey(key1);
            levelCount = 1;
        }
        else
            levelCount = 0;
        // Overwrites whatever the Registry list held at slot 2 with this entry's base amount.
        this.values.set(2, baseAmount);
        this.basePercent = basePercent;
        this.maxTier = maxTier;
        this.effect = effect;
        // Stores the precomputed hash; verifyHash recomputes it from ids, amounts, prices and key
        // and compares to this slot.
        this.values.set(5, hash);

        // Sanity check
        log.assertFalse(allProducts.contains(this), "dup");
        // A repeated order is only logged, while a repeated id fails the assertion in addToLocalDb2.
        for(ProductEntry o : allProducts) {
            // For example a second entry with order 504 would log a warning naming both entries
            // but still be added.
            log.expectFalse(o.order == order, "dup order ", o, " ", this);
        }

        // Adding to the list before addToLocalDb2 means an entry is in allProducts even if its map
        // registration trips the duplicate assertion.
        allProducts.add(this);

        // Called last, once id and values are in place, so the map never holds a half-built entry.
        this.addToLocalDb2();
    }

    /**
     * Slot 0 holds the in-game gold price as an Integer; the cast fails if another type was stored
     * there.
     */
    private int getGoldPrice() {
        return (Integer) this.values.get(0);
    }

    private void setGoldPrice(int g) {
        this.values.set(0, g);
    }

    private int getSilverPrice() {
        return (Integer) this.values.get(1);
    }

    private void setSilverPrice(int s) {
        this.values.set(1, s);
    }

    /**
     * Each source id takes two longs, high then low; the array is copied one pair longer and
     * written back, so the stored array grows by two per call.
     */
    private void appendSourceKey(Uid key1) {
        long[] oldKeys = (long[]) this.values.get(6);
        long[] newKeys = Arrays.copyOf(oldKeys, oldKeys.length+2);
        newKeys[newKeys.length-2] = key1.getHigh();
        newKeys[newKeys.length-1] = key1.getLow();
        this.values.set(6, newKeys);
    }

    /**
     * The new source's amount goes into the slot right after the existing ones: with levelCount 1,
     * slot 3 receives level and levelCount becomes 2.
     */
    private void addSourceWithLevel(Uid key1, int level) {
        int count0 = this.levelCount;
        appendSourceKey(key1);
        this.values.set(2 + count0, level);
        this.levelCount++;
    }


    public ItemCategory getType() {
        return type;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Concatenates every source key as 16-digit hex, then the amounts in slots 2 to 4 each
     * prefixed by a bar, and joins that with the id, both prices and the store key. Changing any
     * of these inputs changes the hash verifyHash expects.
     */
    private String computeHashString() {
        long[] keys = (long[]) this.values.get(6);
        StringBuilder sb = new StringBuilder(114);
        for(long key : keys) {
            sb.append( StringUtil.formatHex16(key));
        }
        for(int k = 2; k <= 4; k++) {
            sb.append("|" + this.values.get(k));
        }
        return StringUtil.joinWithBars(getId().toBase64(), sb.toString(), getGoldPrice(), getSilverPrice(), getKeyOrNull());
    }

    /**
     * Reduces the string above to an int with Checksum.hashStringToInt, for comparison with slot
     * 5.
     */
    private int computeHash() {
        String str = computeHashString();
        return Checksum.hashStringToInt(str);
    }

    /**
     * Compares the stored slot-5 hash with a fresh one; a mismatch is logged at debug level and
     * the shared random generator is reseeded with 5, with no exception thrown.
     */
    public void verifyHash() {
        int h = computeHash();
        if( !this.values.get(5).equals(h)) {
            log.debug("dp20");
            StringUtil.seedRandom(5);
        }
    }

    /**
     * Identity check against the silverPlaceholder entry, which validatePrices skips and isVisible
     * hides.
     */
    private boolean isPlaceholder() {
        return this == ProductEntry.silverPlaceholder;
    }


    /**
     * Replaces the cached row without touching the database.
     */
    private void setRecord(ProductRow record) {
        cachedRecord = record;
    }


    /**
     * Reloads this product's stored state.
     */
    public void refresh() {
        // Each call opens a new Database and replaces the cached row with what the stat table
        // holds now.
        loadRecord(new Database());
    }

    /**
     * Uses the caller's Database, so purchase and upgrade can reload with the same handle after
     * ending their transaction; getOrDefault is expected to supply a row even when none is stored.
     */
    private ProductRow loadRecord(Database db) {
        ProductRow record = db.getStatTable().getOrDefault(this.getId());
        setRecord(record);
        return record;
    }

    /**
     * A default row from ProductTable stands in until a stored one is set; it is kept in the
     * cache, so later calls return that same default.
     */
    private ProductRow getRecord() {
        if( cachedRecord == null ) {
            cachedRecord = ProductTable.defaultRow(this.getId());
        }
        return cachedRecord;
    }


    /**
     * Only entries without a store key have an in-game price; others log a failure and return 0.
     * Entries with a positive gold price are priced in gold, the rest in silver, for example
     * healthPotion8 at 90 silver.
     */
    public int getPrice(boolean applyDiscount) {
        if( ! isFree() ) {
            log.fail("dp02 ", this);
            return 0;
        }

        // Gold wins when set: potions with gold 0, such as the health potions, fall through to
        // their silver price.
        if( hasGoldPrice() ) {
            return getGoldCost(applyDiscount);
        }
        else {
            return getSilverCost(applyDiscount);
        }
    }

    /**
     * Returns the store key's value, or null for entries bought with in-game currency.
     */
    public String getKey() {
        return requiredProduct != null ? requiredProduct.getValue() : null;
    }

    public String getKeyOrNull() {
        String id = getKey();
        return id != null ? id : null;
    }

    /**
     * True only for in-game purchases whose gold price slot is above 0.
     */
    public boolean hasGoldPrice() {
        return this.isFree() && getGoldPrice() > 0;
    }

    /**
     * True when no store key is set, meaning the product is paid in in-game gold or silver rather
     * than through the store.
     */
    public boolean isFree() {
        return requiredProduct == null;
    }

    /**
     * An expired sale is only warned about; the discount from the stored row is still applied.
     * Passing false returns the raw slot-0 price.
     */
    public int getGoldCost(boolean applyDiscount) {
        if( applyDiscount && isExpired(NtpClock.getNetworkTime())) {
            log.warn("Expired ", getRemainingText());
        }
        // Discount percent comes from the stored row's salePercent, not from basePercent or the
        // validated override.
        int base = getGoldPrice();
        return applyDiscount ? applyDiscount(base, getDiscountPercent()) : base;
    }

    /**
     * Mirrors getGoldCost for the silver slot; e.g. a 90-silver potion with salePercent 33 costs
     * 60.
     */
    public int getSilverCost(boolean applyDiscount) {
        if( applyDiscount && isExpired(NtpClock.getNetworkTime())) {
            log.warn("Expired ", getRemainingText());
        }
        int base  = getSilverPrice();
        return applyDiscount ? applyDiscount(base, getDiscountPercent()) : base;
    }

    public boolean isGold() { return isGold; }

    public boolean isSilver() { return isSilver; }

    public boolean isCurrency() { return type == ItemCategory.CURRENCY; }

    public boolean isGem() { return type == ItemCategory.GEM; }

    // Assumes this is a currency item entry
    public int getBaseAmount() {
        // Only asserts on other types; non-currency entries still return their slot-2 amount.
        log.assertTrue(isCurrency(), "wtf?");
        return (Integer) this.values.get(2);
    }

    // Returns the first amount
    public int getAmount() {
    // Throws if the entry has no amount slots, since levelCount 0 gives an empty list.
    return (Integer) getAmounts().get(0);
}

    /**
     * Built once from slots 2 to 2 + levelCount - 1 and cached; for defensePack this is [4, 8].
     */
    public List<Integer> getAmounts() {
        if( cachedAmounts == null ) {
            ArrayList<Integer> amounts = new ArrayList<Integer>(levelCount);
            for(int k = 0; k < levelCount; k++) {
                amounts.add((Integer) this.values.get(2 + k));
            }
            cachedAmounts = Collections.unmodifiableList(amounts);
        }
        return cachedAmounts;
    }

    /**
     * Built once from loadSources and cached, so ids that failed to resolve on the first call stay
     * missing.
     */
    public List<GameItem> getSources() {
        if( cachedSources == null ) {
            cachedSources = Collections.unmodifiableList(loadSources());
        }
        return cachedSources;
    }

    // Pre-condition: source is listed in the sources list.
    public int getAmountFor(GameItem source) {
        // Indexes of sources and amounts line up pair by pair; for defensePack, the healing potion
        // source at index 1 returns 8. A source not in the list gives index -1 and get throws.
        int index = getSources().indexOf(source);
        return (Integer) getAmounts().get(index);
    }

    /**
     * Returns the validated store-price percent when validatePrices set one, otherwise the coded
     * base percent.
     */
    public int getPercent() {
        return overridePercent != -1 ? overridePercent : basePercent;
    }

    public boolean isUpgrade() { return type == ItemCategory.UPGRADE; }
    public boolean isSword() { return type == ItemCategory.SWORD; }
    public boolean isPotion() { return type == ItemCategory.POTION; }

    /**
     * False for entries with no source, such as upgrades and the full game.
     */
    public boolean isSourceFlagged() {
        GameItem source = getSource();
        return source != null ? source.isConsumable() : false;
    }

    /**
     * Covers potions, gems, guides and the full game.
     */
    public boolean isOther() {
        return !this.isCurrency() && !this.isUpgrade() && !this.isSword();
    }


    // Number of items unused at tNow
    public int getCountAt(NetworkTime tNow) {
        // Requires a source; upgrades and the full game have none, so getSource returns null here.
        return getSource().getNUnusedAt(tNow);
    }

    /**
     * Passes null as the time, leaving the source to decide what that means.
     */
    public boolean hasCountNow() {
        return getCountAt(null) > 0;
    }

    /**
     * More than one amount level means a bundle such as defensePack.
     */
    public boolean isMultiSource() { return this.levelCount > 1; }

    /**
     * The first resolved source, or null when none resolved.
     */
    public GameItem getSource() {
        return this.hasSource() ? getSources().get(0) : null;
    }

    public boolean hasSource() {
        return !this.getSources().isEmpty();
    }


    /**
     * Walks the slot-6 array two longs at a time to rebuild each Uid; ids with no matching
     * GameItem are dropped, with an expectation failure logged unless the entry is a currency
     * pack.
     */
    public List<GameItem> loadSources() {
        ArrayList<GameItem> list = new ArrayList<GameItem>();
        long[] hash = (long[]) this.values.get(6);
        // Step 2 pairs each high long with its low long, in the order appendSourceKey wrote them.
        for(int k = 0; k < hash.length; k+=2) {
            Uid key = Uid.fromBits(hash[k+0], hash[k+1]);
            GameItem source = GameItem.getById(key);
            if( source != null ) {
                list.add(source);
            }
            else {
                log.expectTrue(isCurrency(), "Did not find ", key, " for ", this);
            }
        }
        return list;
    }

    @Override
    public String getName() {
        // A name resource, when set, wins over every fallback.
        if(nameRes != 0) {
            return StringUtil.getString(nameRes);
        }
        else if(isCurrency()) {
            // Currency packs build their name from the amount, for example goldPack100 formats
            // R.string.X_gold with 100.
            return StringUtil.getStringInsertNumber( isGold() ? R.string.X_gold : R.string.X_silver, getAmount() );
        }
        else {
            // Swords, gems and other unnamed entries use the source item's name; this throws if
            // there is no source.
            return getSource().getName();
        }
    }

    @Override
    public String getDescription() {
        return StringUtil.getString(descriptionRes);
    }

    // returns null on error
    @Override
    public RenderNode create(ResourceCache sceneLoader) {
        // Currency packs use the fixed drop animations and never reach the source lookup below.
        if( isGold() ) {
            return DropAnimation.createGoldDrop();
        }
        if( isSilver() ) {
            return DropAnimation.createSilverDrop();
        }
        // Bundles get a group with one child per source, each wrapping the source's default model.
        if( isMultiSource() ) {
            SceneGroup pack = new SceneGroup("<pack>");
            List<GameItem> sources = getSources();
            for(int k = 0; k < sources.size(); k++ ) {
                GameItem source = sources.get(k);
                SceneGroup item = new SceneGroup(source.getName());
                item.addChild(source.createDefault());
                SwMatrix m = new SwMatrix();
                // The first source is placed at x -150 and every later one at x +150.
                m.translate((k == 0) ? -150 : 150,0,0);
                item.setClipRegion(m);
                pack.addChild(item);
            }
            return pack;
        }
        GameItem source = getSource();
        if( source != null )
            return source.create(sceneLoader);
        if( isUpgrade() ) {
            return getUpgradeModel().create(sceneLoader);
        }
        log.fail("No model for ", this);
        return null;
    }


    /**
     * Every upgrade shows the same weapon model, looked up by a fixed item id.
     */
    public BaseWeapon getUpgradeModel() {
        return (BaseWeapon) BaseWeapon.getById(ItemIds.SCIMITAR_05);
    }

    /**
     * Upgrades map their ElementKind to the matching Element, and an unmapped kind throws; swords
     * return their weapon source's model definition; everything else returns null.
     */
    public Element createEffect() {
        Element e = null;
        if( isUpgrade() ) {
            switch(this.effect) {
                case BUBBLES:
                    e = Element.BUBBLES;
                    break;
                case LIGHTNING:
                    e = Element.LIGHTNING;
                    break;
                case FROST:
                    e = Element.FROST;
                    break;
                default:
                    throw new IllegalArgumentException("TODO createEffect " + this.effect);
            }
        }
        else {
            // The cast assumes a sword's first source is a BaseWeapon.
            e = isSword() ? ((BaseWeapon)this.getSource()).getModelDef() : null;
        }
        return e;
    }

    /**
     * Uses a fixed value of 3.0 for the effect; it depends on createEffect returning an Element,
     * which only upgrades and swords do.
     */
    public EffectBase createEffectAnimation() {
        Element e = createEffect();
        return e.createEffect(3.0f);
    }

    @Override
    public boolean isLocked() {
        // With sources, the entry is locked as soon as any one source is locked, and the parent
        // rule is not consulted.
        if( hasSource() ) {
            for(GameItem source : getSources() ) {
                if( source.isLocked() ) {
                    return true;
                }
            }
            return false;
        }
        return super.isLocked();
    }

    @Override
    public boolean isVisible() {
        // Placeholder and hidden entries are never shown, whatever their sources say.
        if( isPlaceholder() ) {
            return false;
        }
        if( isHidden() ) {
            return false;
        }
        // A bundle shows only when every source is visible; entries without sources use the parent
        // rule.
        if( this.hasSource() ) {
            for(GameItem source : getSources() ) {
                if( !source.isVisible() ) {
                    return false;
                }
            }
            return true;
        }
        return super.isVisible();
    }

    @Override
    public SpinMode getLoadingStyle() {
        // Entries without a source spin while loading.
        GameItem source = getSource();
        return source != null ? source.getLoadingStyle() : SpinMode.SPIN;
    }


    /**
     * Store-key products always return false. Otherwise both in-game balances must cover their
     * cost; the gold cost is compared with saved count A and the silver cost with saved count B.
     */
    public boolean canAfford(boolean applyDiscount) {
        if( !this.isFree() )
            return false;

        // Reads balances from UserSwordState, while purchase checks the database counters inside
        // its transaction.
        UserSwordState swords = UserSwordState.getInstance();
        return swords.getSavedCountA() >= getGoldCost(applyDiscount) && swords.getSavedCountB() >= getSilverCost(applyDiscount);
    }

    /**
     * Fixed at 2 for every upgrade; the assertion only logs for other types.
     */
    public int getNUnusedForLevel() {
        log.assertTrue(this.isUpgrade(), "not an upgrade");
        return 2;
    }

    /**
     * Asks the sword whether a reduction of 2 can be applied, using the same count upgradeSword
     * passes.
     */
    public boolean canUpgradeAt(ItemIds sword) {
        int n = getNUnusedForLevel();
        return sword.canReduceCooldown(n);
    }

    /**
     * Consumes one owned upgrade to reduce the sword's cooldown, returning true on success.
     * Preconditions: this is an upgrade, at least one is owned per the cached row, and the sword
     * accepts the reduction.
     */
    synchronized public boolean upgradeSword(ItemIds sword) {
        if( !this.isUpgrade() || sword == null ) {
            log.fail("dp04 ", this, ", ", sword);
            return false;
        }
        if( getOwnedCount() < 1) {
            log.fail("dp05");
            return false;
        }

        boolean r = false;
        // Checked again here because ownership and the sword's state may have changed since
        // canUpgradeAt.
        int n = getNUnusedForLevel();
        if( !sword.canReduceCooldown(n) ) {
            log.fail("dp11");
            return false;
        }
        Element effect = this.createEffect();

        // The owned count is re-read inside the transaction, so a stale cached row cannot spend an
        // upgrade twice.
        Database db = new Database();
        db.beginTransaction();
        try {
            ProductRow record = db.getStatTable().getOrDefault(this.getId());
            if( record.nUnused < 1 ) {
                log.fail("dp06 ", record);
            }
            else {
                record.nUnused--;
                db.getStatTable().saveRow(record);

                // Weight derived from the undiscounted gold price: 50 gold gives (10 + 50) / 10 =
                // 6.
                int n0 = upgradeCost(getGoldCost(false));
                sword.applyCooldownReduction(db, effect, n, n0);
                db.setTransactionSuccessful();
                r = true;
            }
        }
        finally {
            // Runs on success and failure alike, refreshing this entry's row and the sword from
            // the same Database so both match what was committed.
            db.endTransaction();
            loadRecord(db);
            sword.refresh2(db);
        }

        // Side effects run only after a successful commit.
        if( r ) {
            GameAchievement.UPGRADE_A_SWORD.markCompleted();
            SoundEffect.WEAPON_DROP.play();
        }
        return r;
    }


    /**
     * Integer division after adding 10: 0 gives 1, 30 gives 4, 250 gives 26.
     */
    private int upgradeCost(int gx) {
        int fudge = 10; // fudge factor
        return (fudge + gx) / fudge;
    }

    /**
     * Buckets a silver price: under 50 gives 1, 50 to 148 gives 2, and 149 or more gives 4. For
     * example 90 silver gives 2.
     */
    private int silverBonus(int gx) {
        int n;
        if( gx < 50 ) {
            n = 1;
        }
        else if( gx < 149 ) {
            n = 2;
        }
        else {
            n = 4;
        }
        return n;
    }

    // returns true on success
    synchronized public boolean purchase(boolean applyDiscount, NetworkTime tNow) {
        // Spends in-game gold and silver and credits the granted items in one transaction,
        // returning true on success; store-key products are refused.
        if (!this.isFree()) {
            log.fail("dp07 ", this);
            return false;
        }
        // Runs before any database work; a hash mismatch does not stop the purchase.
        this.verifyHash(); // paranoia

        // This list is rebuilt inside the transaction before use, and once more in the finally
        // block.
        List<GameItem> sources = this.loadSources();

        boolean r = false;
        int gx;
        int gs;
        Database db = new Database();
        db.beginTransaction();
        try {
            ProductRow record = db.getStatTable().getOrDefault(this.getId());

            // Costs are fixed at the start of the transaction; with applyDiscount they use the
            // stored salePercent.
            gx = getGoldCost(applyDiscount);
            gs = getSilverCost(applyDiscount);

            // Returning here skips setTransactionSuccessful, and the finally block still ends the
            // transaction and reloads; the sound and spend stats after the finally are skipped.
            if (!checkGoldRange(gx, this) || !checkSilverRange(gs, this)) {
                return false;
            }

            // Balances come from the counter table inside this transaction, not from
            // UserSwordState as in canAfford.
            VersionRecord goldCounter = db.getCounterTable().getGoldItem();
            VersionRecord silverCounter = db.getCounterTable().getSilverItem();
            // Either balance short means nothing is consumed and the purchase returns false.
            if (goldCounter.availableCount() < gx || silverCounter.availableCount() < gs) {
                log.info("dp09 ", this);
                return false;
            }

            // Votes come from the undiscounted price: upgradeCost for gold, else silverBonus for
            // silver, else 0. A free item earns no votes since consuming 0 returns false for both.
            boolean bought1 = goldCounter.consume(gx);
            boolean bought2 = silverCounter.consume(gs);

            // Votes are valued at the undiscounted price
            int nApplyVotes = bought1 ? upgradeCost(getGoldCost(false)) : (bought2 ? silverBonus(getSilverCost(false)) : 0);

            // The purchase count rises before the source checks, but any later failure leaves the
            // transaction uncommitted.
            record.nPurchased++;
            // Upgrades add to the owned count instead of granting source items.
            if (!this.isUpgrade()) {
                sources = loadSources();
                if( sources.size() == 0 ) {
                    logInvalid("invalid z ", this);
                    return false;
                }

                // Integer division: 6 votes over a two-source bundle gives 3 each, and any
                // remainder is dropped.
                int nVotes = nApplyVotes / sources.size();
                for (int i = 0; i < sources.size(); i++) {
                    GameItem source = sources.get(i);
                    // Amount i sits at values slot i + 2, matching getAmounts; values outside 0 to
                    // 10000 abort the purchase.
                    int n = (Integer) values.get(i + 2);
                    if( n < 0 || n > 10000 ) {
                        logInvalid("invalid q " + n, this);
                        return false;
                    }

                    VersionRecord counter = db.getCounterTable().findItem(source);
                    // For regenerating items the amount is raised by the regen earned so far, but
                    // only when the purchase would reach the cap.
                    if( source.isRegen() ) {
                        int count = counter.availableCount();
                        if( count + n >= source.getRegenCap() ) {
                            // Include the regen accumulated so far
                            n += source.computeRegen(tNow, counter.tStartRegen, count);
                        }
                    }
                    // Items without a counter row receive no amount or votes but do not abort the
                    // purchase.
                    if (counter != null) {
                        counter.nPurchased += n;

                        counter.addXInt2(nVotes);
                        db.getCounterTable().saveItem(counter);
                    }
                }
            }
            else {
                // unused item for equipment
                record.nUnused++;
            }
            // Both currency counters and the product row are saved only after every source has
            // been credited.
            db.getCounterTable().saveItem(goldCounter);
            db.getCounterTable().saveItem(silverCounter);
            db.getStatTable().saveRow(record);
            db.setTransactionSuccessful();
            r = true;
        }
        finally {
            // Runs for every exit from the try block, so the cached row and all source items
            // reflect the database even after a failed purchase.
            db.endTransaction();
            loadRecord(db);
            for(GameItem source : this.loadSources()) {
                source.refresh2(db);
            }
        }
        // Reached only after the try block finished without returning early.
        log.debug("dp10");
        SoundEffect.DROP_ITEM.play();

        // Records the amounts computed before the transaction.
        LifetimeStats.addSpent(gs, gx);

        return r;
    }


    public int getMaxTier() {
        return maxTier;
    }


    /**
     * Returns true only when the label differs from the stored one; a null name trips the
     * assertion and then throws on equals.
     */
    public boolean setPriceLabel(String name) {
        log.assertNotNull(name, "null?");
        if (name.equals(this.priceLabel) ) {
            return false;
        }
        else {
            this.priceLabel = name;
            return true;
        }
    }

    public long getPriceTimestamp() {
        return priceTimestamp;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    /**
     * Keeps every digit and drops everything else, so "9.99" gives 999 and "19.99" gives 1999. A
     * label with no digits returns 0, which validatePrices treats as invalid.
     */
    private double parsePrice() {
        String label = getPriceLabel();
        log.assertNotNull(label, "glp null?");

        long result = 0;
        int valid = 0;
        // Note if using a locale where the pattern is 100, 000, 000.55 will result in 10000000055
        for(char c : label.toCharArray()) {
            // Character.isDigit also accepts non-ASCII digits, and Character.digit converts them
            // to their values.
            if(  Character.isDigit(c)) {
                valid++;
                result = (result * 10 + Character.digit(c, 10));
            }
        }
        // A long of digits is returned as a double; very long digit strings can overflow the long.
        return valid == 0 ? 0 : result;
    }



    /**
     * Returns whether the text changed; it throws on a null argument.
     */
    public boolean setDescription(String desc) {
        if (desc.equals(this.description)) {
            return false;
        }
        else {
            this.description = desc;
            return true;
        }
    }

    public String getPriceLabel() {
        return this.priceLabel;
    }


    /**
     * Empty string instead of null for display.
     */
    public String getPriceLabelOrEmpty() {
        return (StringUtil.isEmptyString(priceLabel)) ? "" : priceLabel;
    }


    /**
     * Missing time means not expired. With a time, a missing sale end counts as expired, otherwise
     * the sale expires 3 minutes after its end.
     */
    public boolean isExpired(NetworkTime tNow) {
        if( tNow == null ) {
            // no current time: treat as not expired
            return false;
        }
        // The end comes from the stored row's start and duration, not from the local startSale
        // window.
        NetworkTime end = getSaleEnd();
        // Three minutes in milliseconds, that is 180000.
        long grace = 3*60000; // allow 3 minutes of grace for clock and latency issues
        return end == null || tNow.value > end.value + grace;
    }

    /**
     * Positive remaining seconds are needed, so a null time, which gives 0, is never remaining.
     */
    public boolean hasRemainingTime(NetworkTime now) {
        return getRemainingSeconds(now) > 0;
    }


    /**
     * Reads the packed start time from the stored row.
     */
    public NetworkTime getSaleStart() {
        ProductRow record = this.getRecord();
        return NetworkTime.unpack(record.tSaleStart);
    }

    /**
     * Start plus duration in seconds, converted to milliseconds; 3600 seconds adds 3600000 ms.
     */
    public NetworkTime getSaleEnd() {
        NetworkTime tStart = getSaleStart();
        return tStart == null ? null : tStart.plus(getSaleDuration() * 1000L);
    }

    /**
     * Read from the stored row; zero in a default row.
     */
    public int getSaleDuration() {
        return this.getRecord().saleDuration;
    }

    /**
     * The stored sale percent applied by getGoldCost and getSilverCost.
     */
    public int getDiscountPercent() {
        return this.getRecord().salePercent;
    }

    /**
     * Count of bought but unused items, used by upgrades and findOwnedUpgrade.
     */
    public int getOwnedCount() {
        return getRecord().nUnused;
    }

    /**
     * Clamps to 0 both when no sale has started and when the computed value is zero or negative.
     */
    public int getRemainingSeconds(NetworkTime tNow) {
        // if no sale start
        if( getSaleStart() == null ) {
            return 0;
        }
        // Example: a 3600-second sale with now 1000 seconds past its start gives 2600.
        long seconds = this.computeRemainingSeconds(tNow);
        if( seconds > 0 ) {
            return (int) seconds;
        }
        return 0;
    }

    // Null tolerant
    // WARNING: The return value can be negative!
    synchronized private long computeRemainingSeconds(NetworkTime tNow) {
        // Measured against the stored start; the local window only shifts tNow first.
        long seconds;
        if( tNow == null ) {
            log.warn("saleComputeRemainingSeconds tNow is null");
            return 0;
        }
        // Adjust tNow for a locally started sale
        if( this.saleStart != null && tNow.value > this.saleStart.value ) {
            // During the local window the clock is held at its start; after it, tNow moves back by
            // the local duration. So a local sale pauses the stored countdown for that length of
            // time.
            long nDuration = this.saleDuration * 1000l;
            if( tNow.value < this.saleStart.value + nDuration ) {
                tNow = this.saleStart;
            }
            else {
                tNow = tNow.plus(-nDuration);
            }
        }

        // Stored start read again after the adjustment; missing means 0.
        NetworkTime tStart = getSaleStart();
        if( tStart == null ) {
            log.warn("saleComputeRemainingSeconds no start time");
            return 0;
        }
        // Integer seconds: duration minus whole seconds elapsed since the stored start, negative
        // once the sale is over.
        seconds = getSaleDuration() - ((tNow.value - tStart.value)/1000);
        return seconds;
    }

    /**
     * True while the remaining time is no lower than minus the given seconds, so it stays true for
     * up to that many seconds after the stored sale ends.
     */
    public boolean isRemainingAtLeast(NetworkTime tNow, int seconds) {
        return getSaleStart() != null && computeRemainingSeconds(tNow) >= -(long) seconds;
    }


    /**
     * Half-open window: true from the local start up to, but not including, start plus duration.
     * With no local sale it is false.
     */
    public boolean isSaleActive(NetworkTime tNow) {
        if( this.saleStart != null ) {
            long nDuration = 1000l * this.saleDuration;
            return tNow.value >= this.saleStart.value && tNow.value < this.saleStart.value + nDuration;
        }
        return false;
    }


    /**
     * Duration is in seconds; both fields are changed under the entry's lock.
     */
    synchronized public void startSale(NetworkTime dt, int duration) {
        this.saleStart = dt;
        this.saleDuration = duration;
    }

    /**
     * Clears the local window, so later remaining-time checks use the stored start alone.
     */
    synchronized public void endSale() {
        this.saleStart = null;
        this.saleDuration = 0;
    }


    /**
     * Writes the claim time into the row inside a transaction, then reloads the cache whether or
     * not the save committed.
     */
    public void setClaimedTime(long start) {
        Database db = new Database();
        db.beginTransaction();
        try {
            ProductRow row = loadRecord(db);
            row.tBuyStart = start;
            db.getStatTable().saveRow(row);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
            loadRecord(db);
        }
    }

    /**
     * Counts a completed store purchase and its time; sale purchases also raise the sale-specific
     * count.
     */
    synchronized public void recordPurchase(long now, boolean isSale) {
        Database db = new Database();
        db.beginTransaction();
        try {
            ProductRow row = loadRecord(db);
            row.nPurchased++;
            row.tBuySuccess = now;
            if( isSale ) {
                row.saleNPurchased++;
            }
            db.getStatTable().saveRow(row);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
            loadRecord(db);
        }
    }

    /**
     * Preference key built from the id, so each hidden product has its own promo flag.
     */
    private String getPreferenceKey() {
        return "mp_" + getId().toBase64();
    }

    /**
     * Only hidden products are expected here; the assertion logs otherwise but still writes.
     */
    public void markPromoShown() {
        log.assertTrue(isHidden(), "wtf?");
        PrefHelper.setBoolean(getPreferenceKey(), true);
    }

    public boolean wasPromoShown() {
        log.assertTrue(isHidden(), "wtf?");
        return PrefHelper.getBoolean(getPreferenceKey(), false);
    }

    /**
     * Formats the raw remaining seconds, which can be negative after the sale ends.
     */
    public String getRemainingText() {
        return StringUtil.format("%d left", computeRemainingSeconds(NtpClock.getNetworkTime()));
    }



}
