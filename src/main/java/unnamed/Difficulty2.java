package unnamed;

/** Difficulty levels of a Gesture shape. */
public enum Difficulty2
{
	/** basic level */
	LEVEL_BASIC,

	/** level 1 */
	LEVEL_ONE,

	/** level 2 */
	LEVEL_TWO,

	/** level 3 */
	LEVEL_THREE
}
