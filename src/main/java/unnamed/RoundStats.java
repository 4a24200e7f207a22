/*
 * Holds per-fight counters for the player and the NPC and derives averages and rates from them.
 * Each derived value returns 0 when its divisor count is zero, instead of dividing by zero. clone
 * and copy make shallow copies, so npcRounds stays shared between copies.
 */
package unnamed;

import java.util.ArrayList;

public class RoundStats implements Cloneable {
    public float totalAttackTime;
    public ArrayList<AttackType> npcRounds;
    public float timeOffset;
    public int attackCount = 0;
    public int eBlockCount = 0;
    public int evadeCount = 0;
    public int pendingCount = 0;
    public int fBlockCount = 0;
    public int uBlockCount = 0;
    public boolean hasGuard = false;
    public boolean hasBlockAttack = false;
    public boolean hasSwordSwap = false;
    public int npcAttackCount = 0;
    public int npcCounterCount = 0;

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * (totalAttackTime - timeOffset) / attackCount; for example, total 12, offset 2 and 5 attacks
     * give 2.0.
     */
    public float getAvgAttackTime() {
        return this.attackCount == 0 ? 0.0f : (this.totalAttackTime - this.timeOffset) / ((float) this.attackCount);
    }

    public float getEBlockRate() {
        return this.attackCount == 0 ? 0.0f : ((float) this.eBlockCount) / ((float) this.attackCount);
    }

    public float getFBlockRate() {
        return this.attackCount == 0 ? 0.0f : ((float) this.fBlockCount) / ((float) this.attackCount);
    }

    public float getUBlockRate() {
        return this.attackCount == 0 ? 0.0f : ((float) this.uBlockCount) / ((float) this.attackCount);
    }

    /**
     * Uses the same total and offset as the player average, divided by the NPC attack count
     * instead.
     */
    public float getNpcAvgAttackTime() {
        return this.npcAttackCount == 0 ? 0.0f : (this.totalAttackTime - this.timeOffset) / ((float) this.npcAttackCount);
    }

    public float getNpcCounterRate() {
        return this.npcAttackCount == 0 ? 0.0f : ((float) this.npcCounterCount) / ((float) this.npcAttackCount);
    }

    public RoundStats copy() {
        try {
            return (RoundStats) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new FatalException("clone failed");
        }
    }

    @Override
    public String toString() {
        // Rates are rounded to whole percents; for example, 3 E-blocks in 8 attacks gives 0.375,
        // shown as 38%.
        return StringUtil.format("Player %d A @ %.1f s, E-B %d%%, F-B %d%%, U-B %d%%; NPC %d A @ %.1f s, C-A %d%%", this.attackCount, Float.valueOf(getAvgAttackTime()), Integer.valueOf(Math.round(getEBlockRate() * 100.0f)), Integer.valueOf(Math.round(getFBlockRate() * 100.0f)), Integer.valueOf(Math.round(getUBlockRate() * 100.0f)), Integer.valueOf(this.npcAttackCount), Float.valueOf(getNpcAvgAttackTime()), Integer.valueOf(Math.round(getNpcCounterRate() * 100.0f)));
    }
}
