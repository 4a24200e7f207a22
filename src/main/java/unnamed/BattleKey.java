/*
 * Identifies a simulation by battle, side and user weapon. The constructor copies those fields
 * from a SimulationCache, and set refills them so one instance can be reused. hashCode and equals
 * ignore opponentWeapon, so two keys that differ only in opponent weapon collide and compare
 * equal. toString reads opponentWeapon only as a marker of whether the key was filled.
 */
package unnamed;

/** Map key for simulations */
final class BattleKey {
	private Battle userBattle;
	private boolean userSide;

	private BaseWeapon userWeapon;

	private Animator opponentWeapon;

	BattleKey() {
	}

	/**
	 * Reads the package-private fields of the cache as they stand, so it must run after
	 * initFromUser or initFromOpponent has set them.
	 */
	BattleKey(SimulationCache simulation) {
		userBattle = simulation.userBattle;
		userSide = simulation.userSide;
		userWeapon = simulation.userWeapon;
		opponentWeapon = simulation.opponentWeapon;
	}

	final void set(Battle userBattle, boolean userSide, BaseWeapon userWeapon, Animator opponentWeapon) {
		this.userBattle = userBattle;
		this.userSide = userSide;
		this.userWeapon = userWeapon;
		this.opponentWeapon = opponentWeapon;
	}

	public String toString() {
		// A null opponentWeapon prints as uninitialized even if the other fields are set;
		// otherwise userBattle must be non-null.
		return opponentWeapon == null ? "<uninitialized>"
				: userBattle.getKey()
						+ (userSide ? " user " + userWeapon + "" + opponentWeapon
								: " " + opponentWeapon + "" + userWeapon);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((userBattle == null) ? 0 : userBattle.hashCode());
		// 1231 and 1237 are the same constants Boolean.hashCode uses for true and false.
		result = prime * result + (userSide ? 1231 : 1237);
		result = prime * result + ((userWeapon == null) ? 0 : userWeapon.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		BattleKey other = (BattleKey) obj;
		if (userBattle == null) {
			if (other.userBattle != null) {
				return false;
			}
		} else if (!userBattle.equals(other.userBattle))
			return false;

		if (userSide != other.userSide) {
			return false;
		}

		if (userWeapon == null) {
			if (other.userWeapon != null) {
				return false;
			}
		} else if (!userWeapon.equals(other.userWeapon))
			return false;

		return true;
	}
}
