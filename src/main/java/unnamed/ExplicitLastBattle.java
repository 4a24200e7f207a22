/*
 * Battle for multi-frenzy quests whose last-battle status comes from a constructor flag rather
 * than its position in the quest's list.
 */
package unnamed;

/** Battle whose last-battle status is given explicitly. */
public class ExplicitLastBattle extends Battle {
	

    private static final Logger log = new Logger(ExplicitLastBattle.class);

	private boolean lastBattleFlag;
	
	public ExplicitLastBattle(MultiFrenzyQuest stage, int battleNumber, Opponent opponent, BattleMode type, boolean isLastBattle) {
		super(stage, battleNumber, opponent, type);
		this.lastBattleFlag = isLastBattle; 
	}

	@Override
	public Battle getNextBattle() {
		Battle nb = super.getNextBattle();
		// Checks that the flag agrees with the superclass's index-based lookup, which gives null
		// exactly for the last battle.
		log.verify(isLastBattle() == (nb == null), "getNext isLastBattle ", isLastBattle(), " nb ", nb);
		return nb;
	}
	
	@Override
	public boolean isLastBattle() {
		return lastBattleFlag;
	}
}
