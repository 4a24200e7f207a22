package unnamed;

/** Stances in a combat sequence, each with a one-letter code.
 */
public enum Stance {

	LEFT('L'),
	
	RIGHT('R'),
	
	WAITING('W'),
	
	FRENZY('F'),
	
	FROZEN('Z');

	/** Short code to represent a stance. */
	public final char code;
	
	private Stance(char code) {
		this.code = code;
	}
	
	public boolean isRight() {
		return this == RIGHT;
	}

	public boolean isLeft() {
		return this == LEFT;
	}

	public boolean isNotLeft() {
		return !isLeft();
	}

	public boolean isNotRight() {
		return !isRight();
	}
	
	/** @return a stance given its code, or null. */
	public static Stance fromCode(char s) {
		// Linear search over all stances; codes must stay unique, or only the first match is ever
		// returned.
		for (Stance stance : values()) {
			if (stance.code == s) {
				return stance;
			}
		}
		return null;
	}
}
