/*
 * Holds one prepared opponent animator per battle of a quest, plus round and move counters and a
 * tracker for a simulation run. The array is sized by the last battle's number and indexed by
 * battle number minus one, so battle 1 sits in slot 0.
 */
package unnamed;

public final class SimulationStack {
    int roundCount;
    int unusedCounter;
    int moveCount;
    private Animator[] slots;
    private SimulationTracker tracker;

    /**
     * Slots are indexed by battle number.
     */
    public SimulationStack(Quest quest) {
        slots = new Animator[quest.getLastBattle().battleNumber];
        for (Battle battle : quest.battles) {
            Animator critter = battle.getOpponentSummary();
            // Armor is set up once here, so getSlot hands back the same prepared critter each
            // time.
            critter.setupArmor(battle, false);
            slots[battle.battleNumber - 1] = critter;
        }
        tracker = new SimulationTracker();
    }

    /**
     * @return reusable critter to fight
     */
    public Animator getSlot(Battle battle) {
        return slots[battle.battleNumber - 1];
    }

    protected SimulationTracker getTracker() {
        return tracker;
    }

    /**
     * increments the round count
     */
    protected void incrementRounds() {
        roundCount++;
    }

    protected void incrementMoves() {
        moveCount++;
    }
}
