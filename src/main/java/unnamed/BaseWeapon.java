/*
 * Works out a weapon's base and special attacks on first use, tracks a cooldown count for each
 * special attack, and saves those counts in a database record. getBaseAttacks and
 * getSpecialAttacks build both lists through ensureAttacksLoaded. A plain sword picks fixed sets
 * by its order. A merged weapon takes the union of the weapons found for each aspect of its type.
 * Counts live in the cooldownCounts map. applyInventory unpacks them from 4-bit slots,
 * rechargeCooldowns raises them toward getCooldownMax, and saveCooldowns packs them back inside a
 * transaction. Further helpers derive a model's vertical center line and answer zone and
 * availability queries.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Base class for weapons.
 */
public class BaseWeapon extends GameItem {

    private static Logger log = new Logger(BaseWeapon.class);

    //
    //-------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------
    //
    private List<AttackType> baseAttacks;
    /**
     * Stays null until the attacks are built, and ensureAttacksLoaded tests only this field; once
     * copyFrom sets it, the lists count as loaded.
     */
    private List<AttackType> specialAttacks;
    /**
     * Built once by getAllAttacks from the base and special lists, then reused on later calls.
     */
    private List<AttackType> allAttacks;
    private List<BaseWeapon> mergedWeapons;
    private EnumSet<Zone> attackTypes = null;

    /** Cooldown counter for each special attack. */
    private HashMap<AttackType, Integer> cooldownCounts = new HashMap<AttackType, Integer>();

    //
    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------
    //

    /** Weapons used by NPC opponents. */
    public static final Uid battleAxeId = Uid.fromLabel("@NpcWeapon----BattleAxe@");
    public static final Uid warHammerId = Uid.fromLabel("@NpcWeapon----WarHammer@");

    /** Get the weapons used by NPC opponents. */
    public static ArrayList<BaseWeapon> getNpcWeapons() {
        // Looks up each fixed id; the assertion reports a missing item, and the cast requires
        // every found item to be a BaseWeapon.
        Uid[] uids = new Uid[] { battleAxeId, warHammerId };
        ArrayList<BaseWeapon> list = new ArrayList<BaseWeapon>();
        for (Uid uid : uids) {
            GameItem item = GameItem.getById(uid);
            log.assertNotNull(item, "Did not find item ", uid);
            list.add((BaseWeapon) item);
        }
        return list;
    }

    protected BaseWeapon(Uid id) {
        super(id);
    }

    protected BaseWeapon(String[] names, String[] values) {
        super(names, values);
    }

    @Override
    protected void copyFrom(NamedModel item) {
        super.copyFrom(item);
        BaseWeapon weapon = (BaseWeapon) item;
        // Reads the source through its getters, so the source builds its lists first if it has not
        // yet; the resulting lists are shared with the source.
        baseAttacks = weapon.getBaseAttacks();
        specialAttacks = weapon.getSpecialAttacks();
    }


    //
    //-------------------------------------------------------------------------
    // Cooldown bookkeeping
    //-------------------------------------------------------------------------
    //

    @Override
    protected void applyInventory(VersionRecord ir) {
        super.applyInventory(ir);
        // Cooldowns are unpacked only after the superclass has applied the record.
        restoreCooldowns(ir);
    }

    private void restoreCooldowns(VersionRecord ir) {
        // Initialize each count from its 4-bit slot in the packed integer
        for (AttackType att : getSpecialAttacks()) {
            int offset = getCooldownShift(att);
            // Shift binds tighter than the mask, so this is (packed >> offset) & 0xF. Example: an
            // attack at index 1 has offset 4, and packed 0x53 yields 5.
            int count = ir.cooldownCount >> offset & 0xF;
            setCooldownCount(att, count);
        }
    }

    private void storeCooldowns(VersionRecord ir) {
        // Starts from zero because each count is ORed into its slot, and stale bits would
        // otherwise merge with new counts.
        ir.cooldownCount = 0;
        for (AttackType att : getSpecialAttacks()) {
            int offset = getCooldownShift(att);
            int count = getCooldownCount(att);
            // A count above 15 would spill into the next attack's slot.
            log.assertTrue(count <= 0xf, "count exceeds field size");
            // Example: counts 3 and 5 at indices 0 and 1 pack to 0x53.
            ir.cooldownCount |= count << offset;
        }
    }

    private int getCooldownShift(AttackType att) {
        int num = getSpecialAttackIndex(att);
        int offset = num * 4;
        // offset + 4 < 32 permits indices 0 through 6, so at most seven slots, bits 0 to 27, can
        // be stored.
        log.assertTrue(offset + 4 < 32, "specialAttackNumber ", num, " exceeds count capacity");
        return offset;
    }

    /** Return the element built from this weapon's type. */
    public Element getModelDef() {
        return Element.fromAspects(getRpsType());
    }

    /** Return the effect of this weapon's element at the given animation time. */
    public EffectBase getAnimationAt(float animTime) {
        return getModelDef().createEffect(animTime);
    }


    /** Index of the attack within the special attacks list. */
    private int getSpecialAttackIndex(AttackType attack) {
        // Gives -1 for an attack not in the special list.
        return getSpecialAttacks().indexOf(attack);
    }

    /** Current cooldown count of the attack, 0 if none has been set. */
    public final int getCooldownCount(AttackType attack) {
        Integer count = cooldownCounts.get(attack);
        // An attack with no stored count reads as 0.
        return count == null ? 0 : count;
    }


    private final void setCooldownCount(AttackType att, int count) {
        cooldownCounts.put(att, count);
    }

    public int getCooldownMax(AttackType att) {
        int max;
        // A merged weapon uses the smallest maximum among the parts that carry the attack, asking
        // each part recursively; a plain weapon always uses 6.
        if (isMergedWeapon()) {
            max = Integer.MAX_VALUE;
            for (BaseWeapon w : getMergedWeapons())
                if (w.getSpecialAttacks().contains(att))
                    max = Math.min(max, w.getCooldownMax(att));
            // No part carries the attack, so the error is logged and the default of 6 is used.
            if (max == Integer.MAX_VALUE) {
                log.error("getCooldownMax ", this, " no merged weapon has ", att);
                max = 6;
            }
        } else {
            max = 6;
        }
        return max;
    }

    /**
     * Advances the cooldown count of each special attack and plays a sound
     * when one of them becomes ready.
     */
    public void rechargeCooldowns() {
        // Set only when a count reaches its maximum on this call, so the sound plays at most once
        // per call even if several attacks become ready. Counts already at or above their maximum
        // are left unchanged.
        boolean boost = false;
        for (AttackType attack : getSpecialAttacks()) {
            int count = getCooldownCount(attack);
            int max = getCooldownMax(attack);
            if (count < max) {
                count += 1;
                setCooldownCount(attack, count);
                if (count == max)
                    boost = true;
            }
        }
        if (boost)
            SoundEffect.DROP_ITEM.play();
    }

    /** Resets the cooldown count of the given attack. */
    public void resetCooldown(AttackType att) {
        setCooldownCount(att, 0);
    }

    public void resetAllCooldowns() {
        for (AttackType att : getSpecialAttacks())
            resetCooldown(att);
    }

    /** Stores the cooldown counts into this item's database record. */
    public final synchronized void saveCooldowns() {
        long t0 = SystemClock.uptimeMillis();
        Database conn = new Database();
        // endTransaction runs in finally, so the transaction is closed and refresh2 still runs
        // even when finding, packing or saving throws.
        conn.beginTransaction();
        try {
            VersionRecord rec = conn.getCounterTable().findItem(this);
            storeCooldowns(rec);
            conn.getCounterTable().saveItem(rec);
            conn.setTransactionSuccessful();
        } finally {
            conn.endTransaction();
            refresh2(conn);
        }
        long t1 = SystemClock.uptimeMillis();
        BaseWeapon.log.debug("saveCooldownCount() ", getId(), " sql in ", (t1-t0), " ms");
    }

    //
    //-------------------------------------------------------------------------
    // Goal Queries
    //-------------------------------------------------------------------------
    //

    public boolean isAttackReady(AttackType t) {
        // Uses >=, so a count restored above a lower merged maximum still reads as ready.
        return getCooldownCount(t) >= getCooldownMax(t);
    }

    public boolean hasReadyAttack() {
        for (AttackType t : getSpecialAttacks()) {
            if (isAttackReady(t))
                return true;
        }
        return false;
    }

    //
    //-------------------------------------------------------------------------
    // Attacks
    //
    // The primary accessors for base and special attacks are getBaseAttacks() and
    // getSpecialAttacks().
    //-------------------------------------------------------------------------
    //

    public List<AttackType> getBaseAttacks() {
        ensureAttacksLoaded();
        return baseAttacks;
    }

    /** Combined list of base and special attack types. */
    public List<AttackType> getAllAttacks() {
        if (allAttacks == null) {
            // getBaseAttacks builds both lists, so specialAttacks is set before it is read
            // directly on the next line; base attacks come first.
            ArrayList<AttackType> concat = new ArrayList<AttackType>(getBaseAttacks());
            concat.addAll(specialAttacks);
            allAttacks = Collections.unmodifiableList(concat);
        }
        return allAttacks;
    }

    /** Return enumSet of zones for which we support the base attack. */
    public EnumSet<Zone> getAttackTypes() {
        // Returns a new set on every call, which lets hasNewAttackTypes modify the result it gets.
        EnumSet<Zone> set = Zone.newEmptySet();
        for (AttackType attack : getBaseAttacks())
            set.add(attack.zone);
        return set;
    }

    /** Utility to determine if one weapon attacks zones not covered by another. */
    public boolean hasNewAttackTypes(BaseWeapon that) {
        EnumSet<Zone> set = that.getAttackTypes();
        // Keeps only the zones of that weapon which this one lacks. Example: that covers {HIGH,
        // LOW}, this covers {HIGH}, and LOW remains, so the result is true.
        set.removeAll(this.getAttackTypes());
        return set.size() > 0;
    }

    public List<AttackType> getSpecialAttacks() {
        ensureAttacksLoaded();
        return specialAttacks;
    }

    public ArrayList<Gesture> getAttackGestures() {
        ensureAttacksLoaded();
        ArrayList<Gesture> gest = new ArrayList<Gesture>();
        for (AttackType attack : getAllAttacks())
            gest.add(attack.gesture);
        // Duplicate gestures would make findAttack resolve only the first of them.
        log.assertFalse(StringUtil.hasDuplicates(gest), "getAttackGestures has duplicate");
        return gest;
    }

    public AttackType findAttack(Gesture toFind) {
        // Compares by reference and returns the first match in base-then-special order.
        for (AttackType match : getAllAttacks())
            if (toFind == match.gesture)
                return match;
        // toFind is dereferenced here, so a null argument with no match throws.
        BaseWeapon.log.debug("findAttack: no match found for "+toFind.name);
        return null;
    }

    private void ensureAttacksLoaded() {
        // A null specialAttacks is the only signal that the lists are unbuilt.
        if (specialAttacks == null)
            initAttacks();
    }

    /** Base attacks for odd-numbered swords. */
    private static ArrayList<AttackType> buildBaseAttacksA() {
        // The pair plus DOWNCUT must give exactly three attacks, as the assertion checks.
        ArrayList<AttackType> atts = AttackType.getAttacks(AttackType.HORIZONTAL_PAIR);
        atts.add(AttackType.getAttack(AttackType.DOWNCUT));
        log.assertTrue(atts.size() == 3, "size != N_BASE_ATTACKS");
        return atts;
    }

    /** Base attacks for even-numbered swords. */
    private static ArrayList<AttackType> buildBaseAttacksB() {
        ArrayList<AttackType> atts = AttackType.getAttacks(AttackType.LOW_PAIR);
        atts.add(AttackType.getAttack(AttackType.STAB));
        log.assertTrue(atts.size() == 3, "size != N_BASE_ATTACKS");
        return atts;
    }

    private void initAttacks() {
        // Copies each picked collection and wraps it, so callers cannot change the stored lists.
        // Base attacks are picked before special ones.
        baseAttacks = Collections.unmodifiableList(new ArrayList<AttackType>(pickBaseAttacks()));
        specialAttacks = Collections.unmodifiableList(new ArrayList<AttackType>(pickSpecialAttacks()));
    }

    /**
     * Merged weapons use the union of their parts' base attacks; plain swords
     * get one of two sets depending on their order.
     */
    protected Collection<AttackType> pickBaseAttacks()
    {
        Collection<AttackType> baseAttacks;
        if (isMergedWeapon()) {
            // A LinkedHashSet drops duplicates and keeps first-seen order. Example: parts with
            // [A,B,C] and [C,D,E] give [A,B,C,D,E].
            LinkedHashSet<AttackType> baseUnion = new LinkedHashSet<AttackType>();
            for (BaseWeapon w : getMergedWeapons())
                baseUnion.addAll(w.getBaseAttacks());
            baseAttacks = baseUnion;
        } else {
            log.assertTrue(this instanceof Sword, "pickPlayerAttacks only supports swords");
            // An odd order selects set A, for example 3, and an even order selects set B, for
            // example 4.
            baseAttacks = (order % 2 == 1) ? buildBaseAttacksA() : buildBaseAttacksB();
        }
        return baseAttacks;
    }

    /** Every plain sword has one special attack chosen by its order. */
    protected Collection<AttackType> pickSpecialAttacks()
    {
        Collection<AttackType> specialAttacks;
        if (isMergedWeapon()) {
            LinkedHashSet<AttackType> specialUnion = new LinkedHashSet<AttackType>();
            for (BaseWeapon w : getMergedWeapons())
                specialUnion.addAll(w.getSpecialAttacks());
            specialAttacks = specialUnion;
        } else {
            log.assertTrue(this instanceof Sword, "pickPlayerAttacks only supports swords");
            // Orders cycle through SPECIAL_ATTACKS starting at index 0. With N entries, order 1
            // maps to index 0, and order N+1 wraps back to index 0.
            AttackType specialAttack = AttackType.getAttack(AttackType.SPECIAL_ATTACKS[(order-1) % AttackType.SPECIAL_ATTACKS.length]);
            log.assertNotNull(specialAttack, "specialAttack is null");
            // The result is a fixed-size list holding one attack.
            specialAttacks = Arrays.asList(new AttackType[] { specialAttack });
        }
        return specialAttacks;
    }

    public List<BaseWeapon> getMergedWeapons()
    {
        // Worked out once and cached; a weapon that is not merged gets an empty list.
        if (mergedWeapons == null) {
            ArrayList<BaseWeapon> merges = new ArrayList<BaseWeapon>();
            if (isMergedWeapon()) {
                log.assertTrue(this instanceof Sword, "getMergedWeapons only supports swords");
                // One weapon for each aspect of this weapon's type
                Iterator<Aspect> aspectGroup = getRpsType().iterator();
                while(aspectGroup.hasNext()) {
                    ElementSet nextType = ElementSet.of(aspectGroup.next());
                    BaseWeapon match = ItemIds.findByKey(nextType);
                    merges.add(match);
                }
            }
            mergedWeapons = Collections.unmodifiableList(merges);
        }
        return mergedWeapons;
    }

    //
    //-------------------------------------------------------------------------
    // Model bounds
    //-------------------------------------------------------------------------
    //

    /** Return the vertical center line of the model as a position source. */
    public PositionSource getModelBounds(RenderNode model) {

        Vector3 p1 = new Vector3();
        Vector3 p2 = new Vector3();
        // p1 receives the top of the center line and p2 the bottom.
        fillModelBounds(model, p1, p2);
        return LinePosition.fromLine(p1, p2);
    }

    /** Fill p1 and p2 with the top and bottom of the model's vertical center line. */
    public void fillModelBounds(RenderNode model, Vector3 p1, Vector3 p2) {

        if (model == null || !model.isLoaded())
            log.fatal("model not yet loaded");

        Vector3 maxBounds = model.getMaxBounds();
        Vector3 minBounds = model.getMinBounds();

        // Centered in x and z, spanning the model's height
        float modelCentreX = (maxBounds.x + minBounds.x) * 0.5F;
        float modelCentreZ = (maxBounds.z + minBounds.z) * 0.5F;

        // Both points share the same x and z and differ only in y, which runs from the maximum
        // bound to the minimum.
        p1.x = modelCentreX; p1.y = maxBounds.y; p1.z = modelCentreZ;
        p2.x = modelCentreX; p2.y = minBounds.y; p2.z = modelCentreZ;
    }

    /**
     * @param types The zone types to match.
     * @return True if this weapon is available and has an available attack in one of the given zones
     */
    public boolean hasAvailableAttackOfType(EnumSet<Zone> types) {

        // An unavailable weapon fails before any attack is checked.
        if (!this.isAvailable())
            return false;

        // Base attacks are checked before special ones, and any single available attack in a
        // listed zone is enough.
        for (AttackType t : getBaseAttacks())
            if (t.isAvailable() && types.contains(t.zone))
                return true;
        for (AttackType t : getSpecialAttacks())
            if (t.isAvailable() && types.contains(t.zone))
                return true;
        return false;
    }

    /** True if at most one base attack is unavailable or outside the given zones. */
    public boolean hasAtMostOneUnusableBaseAttack(EnumSet<Zone> types) {
        // Example: with three base attacks and one outside the zones, unusable is 1 and the result
        // is true; with two outside, the result is false.
        int unusable = 0;
        for (AttackType t : getBaseAttacks())
            if (!t.isAvailable() || !types.contains(t.zone))
                unusable += 1;
        return unusable <= 1;
    }

    //
    //-------------------------------------------------------------------------
    // Boilerplate
    //-------------------------------------------------------------------------
    //

    public boolean isMagical() {
        return false;
    }

    public boolean isUsableBy(Opponent character) {
        return false;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isMergedWeapon() {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isTradeable() {
        return true;
    }

    public boolean isEnchanted() {
        return false;
    }

    public float getAttackBonus() {
        return 0;
    }

    public float getDefenseBonus() {
        return 0;
    }

    public float getReachBonus() {
        return 0;
    }

    public float getScaleBonus() {
        return 1;
    }

    @Override
    public boolean isVisible() {
        // Merged weapons are hidden; plain weapons are visible.
        return !isMergedWeapon();
    }

    public boolean isTwoHanded() {
        return false;
    }

    public boolean isEquippable() {
        return true;
    }

    public boolean isRanged() {
        return false;
    }

    @Override
    protected void markStale() {
        super.markStale();
        // After marking stale, locked becomes true exactly when hasAny reports false.
        locked = !hasAny();
    }

    public int getBonusCount() {
        return 0;
    }

    public boolean isPurchasable() {
        return true;
    }

    public boolean isSpectralSword() {
        return false;
    }

    public boolean isHideable() {
        return true;
    }

    /** The model once fully loaded. */
    public RenderNode buildPreviewModel(ResourceCache resources) {
        RenderNode model = create(resources);
        // Blocks until the created model has finished loading.
        model.awaitLoaded();
        return model;
    }

    public BaseWeapon getCurrentWeapon() {
        // A plain weapon reports itself as the current weapon.
        return this;
    }

    @Override
    public String toString() {
        // Format: id, then "L" with the level, then the type.
        return id + " L" + getLevel() + " " + getRpsType();
    }
}
