package unnamed;

/**
 * A numbered bone with a value that moves through start, peak and end phases.
 */
public class RoomBone implements Comparable {

	@Override
	public int compareTo(Object rhs) {
		// Throws ClassCastException if rhs is not a RoomBone.
		return compareNumber((RoomBone) rhs);
	}

	/** Whether two floats are less than 1 apart. */
	public static boolean nearlyEqual(float a, float b) {
		// Absolute tolerance of 1, so 2.0 and 2.9 count as equal but 2.0 and 3.0 do not.
		return Math.abs(a - b) < 1.0f;
	}


	public float value;  // Current value.
	
	/** Timer compared against the start duration. */
	public float startTimer;
	
	/**
	 * Not read by updateValue, which takes its durations as parameters.
	 */
	public float duration;
	
	/** Timer compared against the end duration. */
	public float endTimer;

	/** Transition phase. */
	public BonePhase phase;

	/** The base bone. */
	protected final Bone base;

	/** Number used for ordering. */
	public final int number;
	
	public RoomBone(Bone base, int number) {
		this.base = base;
		this.number = number;
	}

	/**
	 * Computes the current value and phase from the timers.
	 * While startTimer is below startDuration the value goes from startFrom toward to;
	 * then, while endTimer is below endDuration, from endFrom toward to; after that it is to.
	 */
	public void updateValue(float startFrom, float endFrom, float startDuration, float endDuration, float to) {
		
		// A start or end duration of zero or less skips that phase, so it never divides by zero.
		if (startTimer < startDuration) {
			float speed = startTimer / startDuration;
			// Linear blend; for example startFrom 0, to 10, timer 1 of 4 gives 2.5.
			value = to * speed + startFrom * (1 - speed);
			phase = BonePhase.START;
		} else if (endTimer < endDuration) {
			float speed = endTimer / endDuration;
			// Same blend from endFrom; at endTimer 0 the value equals endFrom.
			value = endFrom * (1 - speed) + to * speed;
			phase = BonePhase.END;
		} else {
			value = to;
			phase = BonePhase.PEAK;
		}
	}
	

	/** Used everywhere as the base position of all these bones. */
	public Bone getBase() {
		return base;
	}
	
	/**
	 * Orders by number; throws on a duplicate number.
	 */
	public int compareNumber(RoomBone rhs) {
		if (this.number < rhs.number) {
			return -1;
		} else if (this.number > rhs.number) {
			return +1;
		} else {
			// Equal numbers count as an error, so sorting bones fails fast on duplicates.
			throw new FatalException("Duplicate " + this);
		}
	}
	
	@Override
	public String toString() {
		return "RoomBone " + phase + " " + base;
	}

}
