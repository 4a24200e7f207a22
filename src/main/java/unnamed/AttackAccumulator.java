/*
 * Holds running totals for received attacks: a tick delta, a hit count and a battle-over flag. It
 * also offers a field-by-field copy and a log-friendly string.
 */
package unnamed;

/** Accumulated totals of received attacks. */
public final class AttackAccumulator {
    public int tickDelta;
    public boolean battleOver;
    public int nHits;

    @Override
    public Object clone() {
        return copy();
    }

    public AttackAccumulator copy() {
        AttackAccumulator newInstance = new AttackAccumulator();
        newInstance.tickDelta = tickDelta;
        newInstance.nHits = nHits;
        newInstance.battleOver = battleOver;
        return newInstance;
    }

    @Override
    public String toString() {
        return StringUtil.format("SPD tD %d nHits %d battleOver %s", tickDelta, nHits, battleOver);
    }
}
