/*
 * Simulates one side of a battle, user or opponent, and caches one AttackAction per attack for
 * each of the four combinations of rushed and blocked. The results are built lazily by getResult.
 * An init method must run first, and it resets the cache. bestResult and averageScore build on
 * getResult. The package-private fields are those BattleKey copies to index these caches.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

/**
 * Caches simulated attack results for one side of a battle.
 */
public final class SimulationCache {
	static final Logger log = new Logger(SimulationCache.class);

	private boolean bonusFlag;

	private ElementSet userRps;

	private ElementSet opponentRps;

	private int userLevel;

	private int opponentLevel;

	private float multiplier;
	private CombatActor opponent;

	private List<AttackType> attacks;

	/** four cached results per attack, by rushed and blocked */
	private AttackAction[] results;

	Battle userBattle;

	boolean userSide;
	BaseWeapon userWeapon;
	Animator opponentWeapon;

	private boolean extraFlag;

	SimulationCache() {
	}

	/** @see #initFromOpponent */
	void initFromUser(Battle userBattle, BaseWeapon userWeapon, Animator opponentWeapon) {
		// Must be called before any result query. Calling it again replaces the attacks and clears
		// every cached result.
		userSide = true;
		this.userBattle = userBattle;
		this.opponentWeapon = opponentWeapon;
		this.userWeapon = userWeapon;
		setAttacks(userWeapon.getCurrentWeapon().getAllAttacks());
		extraFlag = userBattle.shouldSkipIntro(null);
		bonusFlag = userBattle.isIntro();
		userRps = userWeapon.getCurrentWeapon().getRpsType();
		opponentRps = opponentWeapon.getStats();
		userLevel = userWeapon.getLevel();
		opponentLevel = opponentWeapon.getLevel();
		multiplier = 1;
		opponent = opponentWeapon;
	}

	/** @see #initFromUser */
	final void initFromOpponent(Battle userBattle, Animator opponentWeapon, BattleView battleView,
			BaseWeapon userWeapon) {
		// Mirrors initFromUser with the roles swapped: the opponent's bones are the attacks, its
		// stats the attacking rune, and the user weapon the defender.
		userSide = false;
		this.userBattle = userBattle;
		this.opponentWeapon = opponentWeapon;
		this.userWeapon = userWeapon;
		setAttacks(opponentWeapon.getBones());
		extraFlag = userBattle.shouldSkipIntro(null);
		bonusFlag = userBattle.isIntro();
		userRps = opponentWeapon.getStats();
		opponentRps = userWeapon.getCurrentWeapon().getRpsType();
		userLevel = opponentWeapon.getLevel();
		opponentLevel = userWeapon.getLevel();
		// Only the opponent side scales damage, by the animator's scale factor. The user side uses
		// 1.
		multiplier = opponentWeapon.getScaleFactor();
		// The target here is the battle view, not a weapon.
		opponent = battleView;
	}

	/** sets attacks and sized results array */
	private void setAttacks(List<AttackType> attacks) {
		this.attacks = attacks;
		// Four slots per attack. A new list therefore also discards every earlier cached result.
		results = new AttackAction[attacks.size() * 4];
	}

	/** computes as necessary, cached */
	protected AttackAction getResult(AttackType at, boolean rushed, boolean blocked) {
		int idx = attacks.indexOf(at);
		log.assertFalse(idx == -1, "getResult did not find attack ", at);

		// Slot index is attack index times 4, plus 1 if blocked and 2 if rushed. For attack 2,
		// rushed and not blocked, that is 8 + 2 = 10.
		int residx = idx * 4 + ((blocked ? 1 : 0) + (rushed ? 2 : 0));
		AttackAction a = results[residx];

		if (a == null) {
			a = new AttackAction();
			a.init(userSide, at, 0, rushed, extraFlag, bonusFlag, userRps, userLevel, userLevel, multiplier, opponent,
					opponentRps, opponentLevel, opponentLevel, false, false, blocked, false, false,
					opponentWeapon.definition.getSwingSpeed(), true, false, true, 0, 0, 0, 1);
			// The attack is built with both level values set to the same number, so a weapon
			// multiplier other than 1 is only logged.
			if (a.weaponMultiplier != 1.0f) {
				log.error("simulation result affected by level?");
			}

			results[residx] = a;
		}

		return a;
	}

	protected AttackAction bestResult(boolean rushed, boolean blocked, boolean includeSpecials) {
		AttackAction result = null;

		// The comparison is strict, so on equal expected damage the earlier attack wins. If no
		// attack qualifies, the result is null.
		for (AttackType at : attacks) {
			if (!includeSpecials && at.special) {
				continue;
			}

			AttackAction ar = getResult(at, rushed, blocked);
			if (result == null || ar.getExpectedDamage() > result.getExpectedDamage()) {
				result = ar;
			}
		}

		return result;
	}

	/**
	 * The attacks parameter hides the field, but each entry must still be in the field list for
	 * getResult to find it. An empty collection gives 0/0, which is NaN for floats.
	 */
	protected float averageScore(Collection<AttackType> attacks, boolean rushed, boolean blocked) {
		float sum = 0;

		for (AttackType at : attacks) {
			AttackAction ar = getResult(at, rushed, blocked);
			sum += ar.getExpectedDamage();
		}

		return sum / attacks.size();
	}

	@Override
	public String toString() {
		// Names the weapon of the side being simulated.
		return (userSide ? userWeapon : opponentWeapon) + "; " + attacks.size() + " attacks";
	}
}
