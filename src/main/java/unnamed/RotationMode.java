package unnamed;

/**
 * Rotation modes, cycled in order by {@link #next()}.
 */
public enum RotationMode
{
	OFF, ON, ON_TURN_90;

	public RotationMode next()
	{
		RotationMode[] modes = values();
		// Wraps around, so ON_TURN_90 is followed by OFF.
		return modes[(ordinal() + 1) % modes.length];
	}
}
