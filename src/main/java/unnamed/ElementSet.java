package unnamed;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Random;

/**
 * A set of multiple elements to determine whether one set has advantage
 * over another, or whether they are neutral to each other.
 */
public final class ElementSet implements Cloneable, Iterable<Aspect> {
    /**
     * Backing set; EnumSet keeps members in Aspect declaration order, which pickRandom, toString
     * and iteration rely on.
     */
    private EnumSet<Aspect> members;
    /**
     * Once set by freeze() it is never cleared; only add() checks it, so the set stays readable.
     */
    private boolean frozen = false;

    @Override
    public Object clone() {
        // Returns a deep copy through copy(), and the copy is not frozen even if this set is.
        return copy();
    }

    ElementSet() {
        this.members = EnumSet.noneOf(Aspect.class);
    }

    private ElementSet(final EnumSet<Aspect> set) {
        this.members = set;
    }

    public static ElementSet empty() {
        return new ElementSet();
    }


    public static ElementSet allElements() {
        // NEUTRAL is not included, so a set from here is never isNeutral().
        final EnumSet<Aspect> set = EnumSet.of(Aspect.WIND, Aspect.FLAME, Aspect.RIVER, Aspect.STONE, Aspect.SPIRIT);
        return new ElementSet(set);
    }

    /**
     * Parses comma-separated Aspect indices, e.g. "0,2". Null or empty input gives an empty set; a
     * non-numeric entry throws NumberFormatException, and duplicates collapse.
     */
    public static ElementSet parse(final String elements) {
        final ElementSet set = ElementSet.empty();

        if (!StringUtil.isEmptyString(elements)) {
            final String[] elementIndices = elements.split(",");

            for (final String s : elementIndices) {
                final Aspect e = Aspect.fromIndex(Integer.parseInt(s));
                set.add(e);
            }
        }

        return set;
    }

    /** Create a set from given members. */
    public static ElementSet of(final Aspect... elements) {
        // Duplicates collapse, so of(FLAME, FLAME) has size 1; no arguments gives an empty set.
        final EnumSet<Aspect> set = EnumSet.noneOf(Aspect.class);
        for (final Aspect e : elements) {
            set.add(e);
        }

        return new ElementSet(set);
    }

    public void freeze() {
        this.frozen = true;
    }

    private void checkMutable() {
        if (this.frozen)
            throw new IllegalStateException("Set is unmodifiable");
    }

    public void add(final Aspect e) {
        checkMutable();
        this.members.add(e);
    }

    /** Number of elements in the set */
    public int size() {
        return this.members.size();
    }

    public boolean isSingle() {
        return this.members.size() == 1;
    }

    public boolean isMulti() {
        return this.members.size() > 1;
    }

    public boolean isEmpty() {
        return this.members.isEmpty();
    }

    /** Get a random member from the set */
    public Aspect pickRandom(final Random rg) {
        final int sz = this.members.size();
        if (sz == 0) return null;
        // pos is in [0, sz), and the loop below runs pos+1 times to land on the member at that
        // position.
        int pos = rg.nextInt(sz);

        Aspect result = null;
        final Iterator<Aspect> it = this.members.iterator();
        while (pos-- >= 0) {
            result = it.next();
        }

        return result;
    }

    public ElementSet pickRandomSet(final Random rg) {
        // Returns null rather than an empty set when there is nothing to pick.
        if (this.members.size() == 0) return null;
        return ElementSet.of(pickRandom(rg));
    }

    /**  Get the only member from set with a size of 1. Throws exception if size is different */
    public Aspect getSole() {
        if (this.members.size() != 1)
            throw new IllegalStateException("getSoleMember() size " + this.members.size());

        final Aspect m = this.members.iterator().next();
        return m;
    }

    /** Test whether the set is empty or holds only NEUTRAL. */
    public boolean isNeutral() {
        return this.members.size() == 0 ||
            (this.members.size() == 1 && this.members.contains(Aspect.NEUTRAL));
    }

    public boolean isStrongerThan(final ElementSet element2) {
        boolean strongerThan = false;
        // An empty or null operand is never stronger and never weaker, so relationTo reports
        // Neutral.
        if (!this.isEmpty() && element2 != null && !element2.isEmpty()) {

            // If the two sets are different in size, the bigger set wins.
            // For example [Flame,Air] is stronger than [Flame]
            if (this.members.size() != element2.size()) {
                strongerThan = (this.members.size() > element2.size());
            }
            else {

                // If element2 is neutral or has the same elements as this, we are neither
                // stronger nor weaker. Otherwise this is stronger if, for every element
                // of element2, this set contains its getWeaker() counterpart.
                if (!element2.isNeutral() && !this.members.equals(element2.members)) {
                    strongerThan = true;
                    for (final Aspect e : element2) {
                        // Each member of element2 needs its weaker counterpart here. With equal
                        // sizes, e.g. [FLAME] beats [X] only if FLAME is X.getWeaker().
                        if (!this.members.contains(e.getWeaker())) {
                            strongerThan = false;
                            break;
                        }
                    }
                }
            }
        }

        return strongerThan;
    }

    public boolean isWeakerThan(final ElementSet element2) {
        boolean weakerThan = false;
        // Mirror of isStrongerThan, but the neutral check is on this set rather than element2, so
        // the two are not exact inverses.
        if (!this.isEmpty() && element2 != null && !element2.isEmpty()) {

            // If the two sets are different in size, the bigger set wins.
            // For example [Flame,Air] is stronger than [Flame]
            if (this.members.size() != element2.members.size()) {
                weakerThan = (this.members.size() < element2.members.size());
            }
            else {

                // If this is neutral or has the same elements as element2, we are neither
                // stronger nor weaker. Otherwise this is weaker if, for every element
                // of element2, this set contains its getStronger() counterpart.
                if (!this.isNeutral() && !this.members.equals(element2.members)) {
                    weakerThan = true;
                    for (final Aspect e : element2) {
                        // Each member of element2 needs its stronger counterpart present in this
                        // set.
                        if (!this.members.contains(e.getStronger())) {
                            weakerThan = false;
                            break;
                        }
                    }
                }
            }
        }

        return weakerThan;
    }

    /** Test whether this set is weaker than the given element */
    public boolean isWeakerThanElement(final Aspect e) {
        return this.isWeakerThan(ElementSet.of(e));
    }

    public boolean isNeutralTo(final ElementSet element2) {
        // True also when either set is empty or null, because both checks then return false.
        return !this.isStrongerThan(element2) && !this.isWeakerThan(element2);
    }

    /** Return the element that is stronger than this element. Only for single element sets */
    public ElementSet toStronger() {
        // Throws IllegalStateException through getSole() unless the set has exactly one member.
        return new ElementSet(EnumSet.of(this.getSole().getStronger()));
    }

    /** Return the element that is weaker than this element. Only for single element sets */
    public ElementSet toWeaker() {
        return new ElementSet(EnumSet.of(this.getSole().getWeaker()));
    }

    /** Return getSuperior() of the sole member. Only for single element sets */
    public ElementSet getSuperior() { return this.getSole().getSuperior(); }

    /**
     * Maps every member to its stronger counterpart. Counterparts that coincide collapse, so the
     * result can be smaller than this set.
     */
    public ElementSet toStrongerAll() {
        final ElementSet stronger = ElementSet.empty();
        for (final Aspect e : this.members) {
            stronger.add(e.getStronger());
    }
        return stronger;
    }

    /** Combines isStrongerThan/isWeakerThan into one result */
    public Advantage relationTo(final ElementSet enemy) {
        // Stronger is checked first, so if both tests held the result would be Strong.
        return this.isStrongerThan(enemy) ? Advantage.Strong :
            this.isWeakerThan(enemy) ? Advantage.Weak :
            Advantage.Neutral;
    }

    public int toBitmask() {
        int mask = 0;
        for (final Aspect e : this.members) {
            // Each Aspect's bit field must be below 32 for the int mask; e.g. bits 0 and 2 give
            // mask 5.
            mask |= (1 << e.bit);
        }
        return mask;
    }

    /**
     * Bits with no matching Aspect are ignored, so fromBitmask(toBitmask()) round-trips but not
     * every mask does.
     */
    public static ElementSet fromBitmask(final int mask) {
        final ElementSet set = ElementSet.empty();
        for (final Aspect e : EnumSet.allOf(Aspect.class)) {
            if ((mask & (1 << e.bit)) != 0) {
                set.add(e);
        }
    }

        return set;
    }

    @Override
	public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.members == null) ? 0 : this.members.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ElementSet other = (ElementSet) obj;
        if (this.members == null) {
            if (other.members != null) {
                return false;
            }
        }
        else if (!this.members.equals(other.members)) {
            return false;
        }
        return true;
    }



    @Override
    public String toString() {
        return this.members.toString();
    }

    @Override
    public Iterator<Aspect> iterator() {
        return this.members.iterator();
    }

    /** Create a new copy of this set */
    public ElementSet copy() {
        // EnumSet.clone is shallow, which is enough because enum constants are shared singletons.
        final EnumSet<Aspect> cloneSet = this.members.clone();
        return new ElementSet(cloneSet);
    }
}
